package app.ui3

import android.content.Intent
import android.os.Process
import android.os.Trace
import android.util.Log
import androidx.core.content.ContextCompat
import app.dispatch.ImePredictionSettings
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.VoicePermissionActivity

/**
 * 按 selector 分支执行 ComposeImeService 的各项回调。
 * Selectors 6, 9-19, 21, 22, 25, 27 and 28 are split out to pending/app/ui3/ImeServiceDispatcherSelectors.kt.
 */
class ImeServiceDispatcher(private val s: ComposeImeService, private val selector: Int) :
    () -> Any? {
    override fun invoke(): Any? = when (selector) {
        0 -> {
            s.setVoicePermissionPrompt(null)
            val intent = Intent(s, VoicePermissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            s.startActivity(intent)
            Unit
        }
        1 -> {
            s.setVoicePermissionPrompt(null)
            Unit
        }
        2 -> {
            s.requestHideSelf(0)
            Unit
        }
        3 -> s.voiceProgressState.floatValue
        4 -> s.aiReplyState
        5 -> s.imeSuppressed
        7 -> s.authRepositoryProvider.get()
        8 -> s.window.window
        20 -> {
            val myPid = Process.myPid()
            Log.i(
                "ImeEngine",
                "initialize executing pid=" + myPid + " engine=" + s.engineLabel() + " thread=" +
                    Thread.currentThread().name
            )
            Trace.beginSection("IME.EngineInitialize")
            try {
                s.engine.openEngine(s)
            } finally {
                Trace.endSection()
            }
        }
        23 -> {
            try {
                s.engine.closeEngine()
            } catch (e: Throwable) {
                Log.e("ImeEngine", "release failed engine=" + s.engineLabel(), e)
                throw e
            }
            Unit
        }
        24 -> {
            s.engine.cancelPendingRequest()
            Unit
        }
        26 -> {
            val value = s.settingsRepository.settings.value
            val imeSuppressed = s.imeSuppressed
            val contactsGranted =
                ContextCompat.checkSelfPermission(s, "android.permission.READ_CONTACTS") == 0
            ImePredictionSettings(
                value.chinesePredictionEnabled,
                value.chinesePredictionDateEnabled,
                value.traditionalChineseEnabled,
                value.englishWordCompletionEnabled,
                value.englishAutoSpaceEnabled,
                value.inputCalculationEnabled,
                value.contactsUsageEnabled && contactsGranted,
                imeSuppressed,
            )
        }
        else -> s.isInputActive
    }
}
