package app.keyboard.ui

import android.media.AudioAttributes
import android.media.SoundPool

/**
 * The FeedbackPlayer's deferred loads; [kind] selects one. Kind 1: the skin's key sound file, null
 * when the skin has none. Kind 0: the vibration
 * effects the device supports.
 */
class FeedbackLazyInit(private val player: FeedbackPlayer, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> player.file
            ?.takeIf { it.isFile }
            ?.let { file ->
                val pool = SoundPool.Builder().setMaxStreams(2).setAudioAttributes(player.audioAttributes).build()
                // A failed load releases the pool before the error goes on.
                try {
                    KeySoundPlayer(pool).apply { loadSound(file) }
                } catch (e: Exception) {
                    pool.release()
                    throw e
                }
            }
        0 -> HapticSupportProbe.supportedEffects(player.vibrator)
        else -> throw IllegalArgumentException("kind $kind")
    }
}
