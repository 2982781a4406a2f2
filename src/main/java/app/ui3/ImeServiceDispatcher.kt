/*
 * Dispatches callbacks for ComposeImeService by an integer selector. Each instance is bound to one
 * service and one selector, and invoke runs just that branch. Selectors that only read a value
 * return it directly, and action selectors return Unit. Selector 16 parses a stored handwriting
 * pause profile, 20 and 23 open and close the engine, and 26 snapshots the prediction settings.
 */
package app.ui3

import android.content.Intent
import android.os.Process
import android.os.Trace
import android.util.Log
import androidx.core.content.ContextCompat
import app.dispatch.HandwritingPauseProfile
import app.dispatch.HandwritingPauseSample
import app.dispatch.ImePredictionSettings
import app.dispatch.PauseProfileBuilder
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.VoicePermissionActivity

/**
 * 按 selector 分支执行 ComposeImeService 的各项回调。
 * Selectors 6, 9-15, 17-19, 21, 22, 25, 27 and 28 are split out to pending/app/ui3/ImeServiceDispatcherSelectors.kt.
 */
class ImeServiceDispatcher(private val s: ComposeImeService, private val selector: Int) :
    () -> Any? {
    /**
     * Any selector without its own branch, including negative ones, returns s.isInputActive.
     */
    override fun invoke(): Any? = when (selector) {
        0 -> {
            s.setVoicePermissionPrompt(null)
            val intent = Intent(s, VoicePermissionActivity::class.java)
            // NEW_TASK is needed because the activity is started from a service context, not from
            // an activity.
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
        16 -> {
            val stored = s.handwritingSettingsStore.prefs.all["timing_profile"] as? String
            // A value longer than 65536 characters or 65536 UTF-8 bytes is treated as absent,
            // which leads to the default profile.
            val raw = if (stored != null && stored.length <= 65536 &&
                stored.toByteArray(Charsets.UTF_8).size <= 65536
            ) stored else null
            // 解析 timing_profile,任一字段不合法时回退为默认配置
            val profile = run parse@{
                if (raw == null || raw.isEmpty() || raw.length > 65536) return@parse HandwritingPauseProfile()
                // With limit 9, an extra '|' produces a ninth field and fails the size check.
                // "1|3|0|0|1|0|0|" splits into exactly 8 fields with an empty sample list.
                val fields = raw.split('|', limit = 9)
                if (fields.size != 8 || fields[0] != "1") return@parse HandwritingPauseProfile()
                // level must be 0 to 9, and sign below must be -1, 0 or 1.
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
                    // With limit 34, 33 or more entries give a list longer than 32, which is
                    // rejected below.
                    fields[7].split(';', limit = 34)
                }
                if (entries.size > 32) return@parse HandwritingPauseProfile()
                val samples = ArrayList<HandwritingPauseSample>(entries.size)
                for (entry in entries) {
                    // Each entry has the form "start:pauses". Limit 3 makes a second ':' yield
                    // three parts, which is rejected.
                    val parts = entry.split(':', limit = 3)
                    if (parts.size != 2) return@parse HandwritingPauseProfile()
                    // "-" means the sample has no start offset. For example, "-:20,300" gives
                    // offset null and pauses [20, 300].
                    val startOffset = if (parts[0] == "-") {
                        null
                    } else {
                        parts[0].toLongOrNull()?.takeIf { it >= 0L }
                            ?: return@parse HandwritingPauseProfile()
                    }
                    val pauseValues = if (parts[1].isEmpty()) {
                        emptyList()
                    } else {
                        // The same limit scheme rejects more than 128 pause values.
                        parts[1].split(',', limit = 130)
                    }
                    if (pauseValues.size > 128) return@parse HandwritingPauseProfile()
                    val pauses = ArrayList<Long>(pauseValues.size)
                    for (value in pauseValues) {
                        // Each pause must lie in 20..1500 inclusive, otherwise the whole profile
                        // falls back to the default.
                        val pause = value.toLongOrNull()?.takeIf { it in 20L until 1501L }
                            ?: return@parse HandwritingPauseProfile()
                        pauses.add(pause)
                    }
                    samples.add(HandwritingPauseSample(pauses, startOffset))
                }
                // A valid profile is passed through PauseProfileBuilder.computed, and the result
                // is wrapped in a builder again at 244. The branch therefore returns a
                // PauseProfileBuilder, not a bare profile.
                PauseProfileBuilder(
                    HandwritingPauseProfile(level, samples, firstCount, secondCount, sign, thirdCount, fourthCount)
                ).computed
            }
            PauseProfileBuilder(profile)
        }
        20 -> {
            val myPid = Process.myPid()
            Log.i(
                "ImeEngine",
                "initialize executing pid=" + myPid + " engine=" + s.engineLabel() + " thread=" +
                    Thread.currentThread().name
            )
            // endSection runs in finally, so the section is closed even if openEngine throws. The
            // branch returns openEngine's result.
            Trace.beginSection("IME.EngineInitialize")
            try {
                s.engine.openEngine(s)
            } finally {
                Trace.endSection()
            }
        }
        23 -> {
            try {
                // A close failure is logged with the engine label and then rethrown to the caller.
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
            // 0 is PackageManager.PERMISSION_GRANTED.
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
