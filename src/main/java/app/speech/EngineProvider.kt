/*
 * Builds one speech engine wrapper per mode from the matching credential in the config. Modes 0, 1
 * and any other mode each read a different credential.
 */
package app.speech

import android.content.Context

internal class EngineProvider(
    private val env: Context,
    private val config: VoiceRecognitionConfig,
    private val mode: Int,
) : () -> Any {
    override fun invoke(): Any =
        when (mode) {
            // The application context is passed rather than env, so the engine does not hold a
            // shorter-lived context.
            0 -> SpeechModeButton(
                FeedbackTimer(
                    env.applicationContext,
                    config.tencent,
                    TencentClientSupport(),
                ),
            )
            1 -> AdLogger2(ContextHolder(0, env.applicationContext, config.aliyunAoq))
            else -> AdLogger2(ContextHolder(config.aliyunNui, env.applicationContext), 0.toByte())
        }
}
