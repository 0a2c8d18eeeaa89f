package jp.evnotix.evnotix.entity

/**
 * The template result's font part: the URL of each weight's font file.
 */
class GetTemplateResult {
    /**
     * Only bold's URL decides whether fonts are due again (see FontManagerTest).
     */
    data class FontData(val bold: MyFont, val normal: MyFont, val light: MyFont)

    data class MyFont(val url: String)
}
