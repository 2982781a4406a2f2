/*
 * Supplies, per mode, either the set of usable voice providers or a Compose state seeded with the
 * flag. Mode 0 reads the shared config under VoiceSessionManager.lock and yields at most one
 * provider.
 */
package app.speech

import androidx.compose.runtime.mutableStateOf

internal class ConfigSupplier(
    private val param1: Boolean,
    private val mode: Int,
) : () -> Any? {

    override fun invoke(): Any? =
        when (mode) {
            0 -> {
                val configSnapshot = param1
                val config = synchronized(VoiceSessionManager.lock) { VoiceSessionManager.currentConfig }
                val provider = config?.let { current ->
                    val now = System.currentTimeMillis()
                    // The active provider is kept only if the config has not expired and that
                    // provider's own check passes. The flag, when true, stands in for the first
                    // constant's credential check and is the only check for the second.
                    current.activeProvider?.takeIf { active ->
                        current.expiresAtEpochMillis > now && when (active) {
                            InputMode2.XUNFEI_ASR -> current.xunfeiIat.isValidAt(now) || configSnapshot
                            InputMode2.XUNFEI_RTASR -> configSnapshot
                            InputMode2.TENCENT_ASR -> current.tencent.isConfigured
                            InputMode2.ALIYUN_ASR -> current.aliyunAoq.isConfigured(now)
                            InputMode2.ALIYUN_NUI_ASR -> current.aliyunNui.isUsable(now)
                        }
                    }
                }

                // The set is empty when there is no config, no active provider, the config has
                // expired or the check fails.
                provider?.let { setOf(it) } ?: emptySet<InputMode2>()
            }
            else -> mutableStateOf(param1)
        }
}
