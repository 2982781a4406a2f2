package app.keyboard.ui

import android.media.AudioAttributes
import android.media.SoundPool
import java.io.File

/**
 * The FeedbackPlayer's deferred loads; [kind] selects one. Kind 1: the key sound of the skin's
 * sound pack directory (its keypress file), null when the skin has none. Kind 0: the vibration
 * effects the device supports.
 */
class FeedbackLazyInit(private val player: FeedbackPlayer, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> player.file
            ?.listFiles { file: File -> file.isFile && file.name.startsWith("keypress") }
            ?.minByOrNull { it.name }
            ?.let { file ->
                val pool = SoundPool.Builder().setMaxStreams(2).setAudioAttributes(player.audioAttributes).build()
                KeySoundPlayer(pool).apply { loadSound(file) }
            }
        0 -> HapticSupportProbe.supportedEffects(player.vibrator)
        else -> throw IllegalArgumentException("kind $kind")
    }
}
