/*
 * Pairs a key with its expiry time. The credentials are usable only when the key has the prefix
 * and expiresAt is strictly after now. toString never prints the key itself.
 */
package app.speech

/**
 * 阿里云 NUI ASR 凭证；只有以 `st-` 开头的密钥才视为已配置。
 */
data class AliyunNuiCredentials(
    val apiKey: String,
    val expiresAt: Long,
) {
    fun isUsable(now: Long): Boolean = apiKey.startsWith("st-") && expiresAt > now

    override fun toString(): String = "AliyunNuiCredentials(configured=${apiKey.startsWith("st-")})"
}
