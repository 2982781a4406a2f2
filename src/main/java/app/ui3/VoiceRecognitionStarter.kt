/*
 * Starts one voice recognition request for the IME service and returns its AudioState. It first
 * resolves a config, or none when the privacy runtime is not allowed. Holding
 * VoiceSessionManager's monitor, it either keeps the running session and stores only the new
 * config, or cancels that session and builds a new ActiveSession2 from per-provider engine
 * factories. It then picks the single available provider and a language, and gets a closeable
 * resource from speechController by suspending other speech. It runs a RecognitionTask, and the
 * resource becomes the service's engineResource only if the start time is still current; otherwise
 * the resource is closed.
 */
package app.ui3

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.controller.IndexedCallback
import app.core.IndexedFunction
import app.speech.ErrorResult
import app.speech.FailedResult
import app.speech.RecognitionRequest
import app.speech.RecognitionTask
import app.speech.AudioState
import app.speech.StartedResult
import app.speech.UnavailableResult
import app.speech.VoiceRecognitionConfig
import app.speech.VoiceSessionManager
import app.speech.InputMode2
import app.speech.ComposableLabel as SpeechLanguage
import app.speech.MainThreadExecutor
import app.speech.ActiveSession2
import app.speech.IatAuthorization
import app.speech.ConfigSupplier as LicenseCheck
import app.speech.XunfeiEngineFactory
import app.speech.EngineProvider as CloudEngineFactory
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.ValmetiaNewApplication

internal class VoiceRecognitionStarter(
    val app: ValmetiaNewApplication,
    val config: VoiceRecognitionConfig?,
    val language: SpeechLanguage?,
    val requestId: String,
    val startTime: Long,
    val service: ComposeImeService
) : () -> AudioState {
    override fun invoke(): AudioState {
        val provided = config
        // When privacy is not allowed, the manager is reset and resolvedConfig is null, so the
        // whole session setup block is skipped.
        val resolvedConfig = if (!app.privacyRuntimeAllowed()) {
            VoiceSessionManager.reset(); null
        } else {
            provided ?: VoiceRecognitionConfig()
        }
        resolvedConfig?.let { cfg ->
            val ctx: Context = app.applicationContext
            synchronized(VoiceSessionManager) {
                val lock = VoiceSessionManager.lock
                // The outer monitor serializes whole rebuilds, while the inner lock guards only
                // the config and session fields that the lookup below also reads.
                val previousConfig = synchronized(lock) { VoiceSessionManager.currentConfig }
                // The authorization is stored on every call, even when the existing session is
                // kept.
                VoiceSessionManager.authorization = cfg.xunfeiIat
                // Configurations that differ only in their authorization keep the running session.
                val sameConfig = previousConfig != null &&
                    previousConfig.copy(xunfeiIat = IatAuthorization()) == cfg.copy(xunfeiIat = IatAuthorization())
                // Only the XUNFEI_ASR provider can be authorized. For example, with expiry one
                // second from now, an invalid IAT and a configured spark, the result is true.
                val xunfeiAuthorized = if (cfg.activeProvider == InputMode2.XUNFEI_ASR) {
                    val now = System.currentTimeMillis()
                    cfg.expiresAtEpochMillis > now && (cfg.xunfeiIat.isValidAt(now) || cfg.spark.isConfigured)
                } else {
                    false
                }
                // A change in this flag forces a rebuild even when the two configs are otherwise
                // equal.
                val authorizationChanged = VoiceSessionManager.xunfeiAuthorized != xunfeiAuthorized
                if (sameConfig && !authorizationChanged) {
                    synchronized(lock) { VoiceSessionManager.currentConfig = cfg }
                } else {
                    // The session is detached under the lock before it is cancelled, so lookups
                    // under the lock see no session rather than the one being cancelled.
                    val oldSession = synchronized(lock) {
                        val current = VoiceSessionManager.session
                        VoiceSessionManager.session = null
                        current
                    }
                    oldSession?.cancel(
                        true,
                        ErrorResult(
                            "VOICE_CONFIGURATION_CHANGED",
                            "语音识别服务已更新，请重新按住说话。",
                            null
                        )
                    )
                    val appContext = ctx.applicationContext!!
                    // The bindResource result feeds both the license check and the stored
                    // authorization flag below.
                    val licenseUsable = VoiceSessionManager.bindResource(appContext, cfg.spark)
                    val handler = Handler(Looper.getMainLooper())
                    val callbackExecutor = MainThreadExecutor(handler)
                    val licenseCheck = LicenseCheck(licenseUsable, 0)
                    // There is one engine factory per provider. Both Xunfei factories share the
                    // main-thread callback executor and differ by index. The cloud factories
                    // receive the context, the config and indices 0 to 2.
                    val factories = mapOf(
                        InputMode2.XUNFEI_ASR to XunfeiEngineFactory(callbackExecutor, 0),
                        InputMode2.XUNFEI_RTASR to XunfeiEngineFactory(callbackExecutor, 1),
                        InputMode2.TENCENT_ASR to CloudEngineFactory(appContext, cfg, 0),
                        InputMode2.ALIYUN_ASR to CloudEngineFactory(appContext, cfg, 1),
                        InputMode2.ALIYUN_NUI_ASR to CloudEngineFactory(appContext, cfg, 2)
                    )
                    val session = ActiveSession2(
                        IndexedFunction(11, licenseCheck, factories),
                        MainThreadExecutor(handler),
                        callbackExecutor,
                        IndexedCallback(4)
                    )
                    // The config and session are published together under the lock, so the lookup
                    // below never pairs a new session with an old config.
                    synchronized(lock) {
                        VoiceSessionManager.currentConfig = cfg
                        VoiceSessionManager.session = session
                    }
                    // The stored flag can be narrower than the computed one: if the flag was true
                    // only because of spark, but the IAT is invalid and the binding failed, false
                    // is stored. The next call then computes a differing flag and rebuilds again.
                    VoiceSessionManager.xunfeiAuthorized = xunfeiAuthorized &&
                        (cfg.xunfeiIat.isValidAt(System.currentTimeMillis()) || licenseUsable)
                }
            }
        }
        val available = synchronized(VoiceSessionManager.lock) {
            VoiceSessionManager.session?.let { session ->
                val mode = session.availableProviders().singleOrNull() ?: return@let null
                // Every provider maps to all SpeechLanguage entries, so the language checks below
                // accept any language.
                val supportedLanguages = when (mode) {
                    InputMode2.XUNFEI_ASR, InputMode2.XUNFEI_RTASR, InputMode2.TENCENT_ASR,
                    InputMode2.ALIYUN_ASR, InputMode2.ALIYUN_NUI_ASR -> SpeechLanguage.entries.toSet()
                }
                mode to supportedLanguages
            }
        }
        val request = available?.let { (mode, supportedLanguages) ->
            val effectiveLanguage = language?.takeIf { it in supportedLanguages }
                ?: SpeechLanguage.ChineseMode2.takeIf { it in supportedLanguages } ?: return@let null
            RecognitionRequest(mode, effectiveLanguage)
        }
        if (request == null) {
            return UnavailableResult(requestId)
        }
        val policy = service.voiceSessionPolicy
        val suspendAll = service.speechController::suspendAndStopAll
        val task = RecognitionTask(request, service, startTime)
        // suspendAndStopAll returning null ends the attempt with a failure before the task runs.
        val closeable = suspendAll()
            ?: return FailedResult("语音识别暂时无法启动，请稍后重新按住说话。")
        // A newer start has superseded this one, so the resource is released without starting the
        // engine.
        if (!policy.isCurrent(startTime)) {
            closeable.close()
            return FailedResult("语音识别暂时无法启动，请稍后重新按住说话。")
        }
        try {
            val result = task.invoke() as AudioState
            // Only a StartedResult for a still-current start may install the resource.
            if (result == StartedResult && policy.isCurrent(startTime)) {
                var swapped = false
                var previousResource: AutoCloseable? = null
                synchronized(service.engineResourceLock) {
                    // The start request may have been superseded while the engine was starting.
                    if (service.voiceSessionPolicy.isCurrent(startTime)) {
                        previousResource = service.engineResource
                        service.engineResource = closeable
                        swapped = true
                    }
                }
                if (swapped) {
                    // Errors from closing the replaced resource are swallowed, so the started
                    // result is still returned.
                    previousResource?.let { runCatching { it.close() } }
                    return result
                }
            }
            // When the resource was not installed, it is closed. A start that lost the race is
            // reported as a failure instead of StartedResult, while any other result passes
            // through unchanged.
            closeable.close()
            if (result == StartedResult) {
                return FailedResult("语音识别暂时无法启动，请稍后重新按住说话。")
            }
            return result
        } catch (e: Throwable) {
            // Any throwable from the task closes the resource before it is rethrown.
            closeable.close()
            throw e
        }
    }
}
