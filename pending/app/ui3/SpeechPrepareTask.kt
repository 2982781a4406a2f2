/*
 * Prepares the speech runtime once the local runtime scheduler reports ready and the application
 * still holds a main reference. It applies a speech profile built from the current settings, then
 * dispatches a ServiceActions action to the speech session, all inside one trace section.
 */
package app.ui3

import android.os.Trace
import app.settings.backup.SettingsRepository
import com.valmetia.newime.app.ValmetiaNewApplication
import speech.ImeSessionHolder
import speech.ServiceActions
import speech.SpeechSessionManager

class SpeechPrepareTask(private val application: ValmetiaNewApplication) {
    suspend fun run() {
        if (!application.localRuntimeScheduler.awaitReady()) return
        // The count is read while holding the application's monitor, and a count of zero or less
        // ends the task.
        val canPrepare = synchronized(application) { application.mainRefCount > 0 }
        if (!canPrepare) return
        // 仅在 beginSection 成功时才结束该追踪段
        val tracing = runCatching { Trace.beginSection("APP.SpeechPrepare") }.isSuccess
        try {
            val controller = application.voiceRuntime
            // Without an adapter the profile is left unchanged, but the session action is still
            // dispatched.
            controller.target?.let { adapter ->
                val settingsRepository = adapter.target as SettingsRepository
                controller.setProfile(ImeUtils.speechProfileOf(settingsRepository.stateHolder.value))
            }
            // These casts throw if the registry or session is of another type, and the trace
            // section is still ended.
            val session = (controller.registry.target as ImeSessionHolder).session as SpeechSessionManager
            session.dispatcher.dispatch(
                ServiceActions(session, 3)
            )
        } finally {
            if (tracing) runCatching { Trace.endSection() }
        }
    }
}
