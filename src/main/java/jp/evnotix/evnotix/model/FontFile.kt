package jp.evnotix.evnotix.model

/**
 * A stored font: its weight (FontManager.FontWeight.fileName), its URL and whether its file has
 * been downloaded.
 */
data class FontFile(val weight: String, val url: String, val downloaded: Boolean = false)
