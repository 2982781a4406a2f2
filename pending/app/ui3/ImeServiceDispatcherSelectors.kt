package app.ui3

import android.os.Trace
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.dispatch.EditAction
import app.dispatch.HandwritingPauseProfile
import app.dispatch.HandwritingPauseSample
import app.dispatch.InputMethod
import app.dispatch.PauseProfileBuilder
import app.speech.VoiceSessionManager
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.app.ComposeImeService

/**
 * ImeServiceDispatcher's selectors split out of app/ui3/ImeServiceDispatcher.kt: they rest on service
 * members and classes that exist nowhere (VoiceSessionManager.current, ImeWindowHandle, the speech
 * coordinator, AI reply and keyboard member repository providers, PreloadCoordinator, the handwriting
 * timing samples and HandwritingTimingSource, candidateBar, the composer and performEdit, engine reset,
 * modePrepareRequestedAt and ModePreparedRunnable, refreshClipboardSuggestion, inputSessionIdState).
 */
internal object ImeServiceDispatcherSelectors {
    fun invoke(s: ComposeImeService, selector: Int): Any? = when (selector) {
        6 -> {
            try {
                val session = synchronized(VoiceSessionManager.lock) {
                    VoiceSessionManager.current
                }
                session?.stop(false, null)
            } finally {
                s.onVoiceSessionClosed()
            }
            Unit
        }
        9 -> ImeWindowHandle(s)
        10 -> s.speechCoordinatorProvider.get()
        11 -> s.statisticsWriteDispatcherProvider.get()
        12 -> s.aiReplyRepositoryProvider.get()
        13 -> s.keyboardMemberRepositoryProvider.get()
        14 -> PreloadCoordinator(s.lifecycleScope, s::canPreloadImeContent, s::preloadImeContent)
        15 -> s.timingSampleBuffer.snapshot()
        16 -> {
            val stored = s.imePreferences.sharedPreferences.all["timing_profile"] as? String
            val raw = if (stored != null && stored.length <= 65536 &&
                stored.toByteArray(Charsets.UTF_8).size <= 65536
            ) stored else null
            // 解析 timing_profile,任一字段不合法时回退为默认配置
            val profile = run parse@{
                if (raw == null || raw.isEmpty() || raw.length > 65536) return@parse HandwritingPauseProfile()
                val fields = raw.split(*charArrayOf(), limit = 9)
                if (fields.size != 8 || fields[0] != "1") return@parse HandwritingPauseProfile()
                val level = fields[1].toIntOrNull()?.takeIf { it in 0 until 10 }
                    ?: return@parse HandwritingPauseProfile()
                val firstCount = fields[2].toIntOrNull()?.takeIf { it >= 0 }
                    ?: return@parse HandwritingPauseProfile()
                val secondCount = fields[3].toIntOrNull()?.takeIf { it >= 0 }
                    ?: return@parse HandwritingPauseProfile()
                val sign = fields[4].toIntOrNull()?.takeIf { it in -1 until 2 }
                    ?: return@parse HandwritingPauseProfile()
                val thirdCount = fields[5].toIntOrNull()?.takeIf { it >= 0 }
                    ?: return@parse HandwritingPauseProfile()
                val fourthCount = fields[6].toIntOrNull()?.takeIf { it >= 0 }
                    ?: return@parse HandwritingPauseProfile()
                val entries = if (fields[7].isEmpty()) {
                    emptyList()
                } else {
                    fields[7].split(*charArrayOf(), limit = 34)
                }
                if (entries.size > 32) return@parse HandwritingPauseProfile()
                val samples = ArrayList<HandwritingPauseSample>(entries.size)
                for (entry in entries) {
                    val parts = entry.split(*charArrayOf(), limit = 3)
                    if (parts.size != 2) return@parse HandwritingPauseProfile()
                    val startOffset = if (parts[0] == "-") {
                        null
                    } else {
                        parts[0].toLongOrNull()?.takeIf { it >= 0L }
                            ?: return@parse HandwritingPauseProfile()
                    }
                    val pauseValues = if (parts[1].isEmpty()) {
                        emptyList()
                    } else {
                        parts[1].split(',', limit = 130)
                    }
                    if (pauseValues.size > 128) return@parse HandwritingPauseProfile()
                    val pauses = ArrayList<Long>(pauseValues.size)
                    for (value in pauseValues) {
                        val pause = value.toLongOrNull()?.takeIf { it in 20L until 1501L }
                            ?: return@parse HandwritingPauseProfile()
                        pauses.add(pause)
                    }
                    samples.add(HandwritingPauseSample(pauses, startOffset))
                }
                PauseProfileBuilder(
                    HandwritingPauseProfile(level, samples, firstCount, secondCount, sign, thirdCount, fourthCount)
                ).profile
            }
            PauseProfileBuilder(profile)
        }
        17 -> HandwritingTimingSource(s::handwritingPauseMillis, ImeServiceCallback(s, 7))
        18 -> s.candidateBar.state.count
        19 -> {
            s.updateUiState(
                s.uiState.copy(aiTrialStatusMessage = s.getString(R.string.ai_trial_status_unavailable))
            )
            Unit
        }
        21 -> {
            if (s.composer.isActive) {
                s.updateComposition(s.composer.deleteLast())
                s.composer.text
            } else {
                s.performEdit(EditAction.DeleteBeforeCursorAndRefreshPredictions) ?: ""
            }
        }
        22 -> {
            Trace.beginSection("IME.EngineReset")
            try {
                s.engine.reset()
            } finally {
                Trace.endSection()
            }
        }
        25 -> {
            val requestedAt = s.modePrepareRequestedAt
            Trace.beginSection("IME.PrepareCurrentMode")
            try {
                val engine = s.engine
                if (engine.state.inputMethod == InputMethod.Handwriting && engine.handwritingRecognizer == null) {
                    val context = engine.context
                    if (context != null) {
                        engine.handwritingRecognizer = engine.recognizerFactory(context)
                    }
                }
            } finally {
                Trace.endSection()
            }
            s.mainHandler.post(ModePreparedRunnable(requestedAt, s))
            Unit
        }
        27 -> {
            s.refreshClipboardSuggestion(true)
            Unit
        }
        28 -> s.inputSessionIdState.longValue
        else -> null
    }
}
