package app.speech

/**
 * Whitespace-only values count as missing, so isConfigured is false for them.
 */
internal data class SparkChainCredentials(
    val appId: String,
    val apiKey: String,
    val apiSecret: String,
) {
    /** True when none of the three values is blank. */
    val isConfigured: Boolean
        get() = appId.isNotBlank() && apiKey.isNotBlank() && apiSecret.isNotBlank()

    /** Shows only whether the credentials are configured, never their values. */
    override fun toString(): String = "SparkChainCredentials(configured=$isConfigured)"
}
