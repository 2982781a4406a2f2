/*
 * Carries per-request ad parameters. resolveUserId returns the trimmed userId if it is non-blank,
 * otherwise the trimmed deviceId, otherwise null. For example, userId " " with deviceId " d1 "
 * yields "d1".
 */
package app.ads

data class AdRequestContext(
        val isVip: Boolean = false,
        val channel: String = "",
        val userId: String? = null,
        val deviceId: String = "",
        val appVersion: String = "",
        val rewardOrderId: String? = null,
        val placementIdOverride: String? = null
) {
    fun resolveUserId(): String? {
        val resolved = userId?.trim().orEmpty()
        if (resolved.isNotEmpty()) {
            return resolved
        }
        val fallback = deviceId.trim()
        return fallback.ifEmpty { null }
    }

    fun hasUserId(): Boolean = !userId?.trim().isNullOrEmpty()
}
