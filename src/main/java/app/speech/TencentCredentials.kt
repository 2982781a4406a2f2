/*
 * Holds speech credentials. isConfigured needs a positive appId plus non-blank secretId and
 * secretKey, and toString omits all three string values.
 */
package app.speech

data class TencentCredentials(
    internal val appId: Int,
    internal val secretId: String,
    internal val secretKey: String,
    internal val token: String,
) {
    val isConfigured: Boolean
        get() = appId > 0 && !secretId.isBlank() && !secretKey.isBlank()

    override fun toString(): String =
        "TencentCredentials(appId=$appId, configured=$isConfigured, temporary=${token.isNotBlank()})"
}
