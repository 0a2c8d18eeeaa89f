package jp.evnotix.evnotix.model

/**
 * The stored template: the partner app's kick scheme and the initial-registration URL.
 */
data class TemplateTbl(val enetown_kick_scheme: String?, val init_regist_url: String?)
