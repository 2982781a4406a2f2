/*
 * Holds one set of credentials and decides whether they can be used at a given time: every string
 * must be non-blank, there must be at least one relay, and expiresAt must be strictly later than
 * now, so expiresAt equal to now fails.
 */
package app.speech

/**
 * 阿里云 AOQ 凭据：模型、会话 ID、令牌、转发地址、证书指纹、签名与过期时间。
 */
internal data class AoqCredentials(
    val model: String,
    val sid: String,
    val token: String,
    val relayEndpoints: List<RelayEndpoint>,
    val certFingerprint: String,
    val workspaceIdHash: String,
    val expiresAt: Long,
) {
    fun isConfigured(nowMillis: Long): Boolean =
        model.isNotBlank() &&
            sid.isNotBlank() &&
            token.isNotBlank() &&
            relayEndpoints.isNotEmpty() &&
            certFingerprint.isNotBlank() &&
            workspaceIdHash.isNotBlank() &&
            expiresAt > nowMillis

    /**
     * Prints no secret fields; because it checks against time zero, configured only turns false on
     * expiry when expiresAt is not positive.
     */
    override fun toString(): String =
        "AliyunAoqCredentials(configured=${isConfigured(0)}, relays=${relayEndpoints.size})"
}
