package app.keyboard.ui

import android.media.SoundPool
import java.io.File

class KeySoundPlayer(private val soundPool: SoundPool) {
    private val lock = Any()
    private var loaded = false
    private var released = false
    private var soundId = 0

    fun loadSound(file: File) {
        synchronized(lock) {
            // The listener is set before load so a fast completion is not missed. Status 0 marks a
            // successful load.
            soundPool.setOnLoadCompleteListener { _, _, status ->
                synchronized(lock) {
                    loaded = status == 0
                }
            }
            soundId = soundPool.load(file.absolutePath, 1)
            // SoundPool.load returns 0 on failure, which throws IllegalStateException here.
            check(soundId != 0) { "Unable to load keyboard sound" }
        }
    }

    /** Plays the loaded sound at the given volume; false while nothing is loaded. */
    fun play(volume: Float): Boolean {
        synchronized(lock) {
            if (!loaded || released) return false
        }
        return soundPool.play(soundId, volume, volume, 1, 0, 1f) != 0
    }

    fun release() {
        synchronized(lock) {
            if (released) return
            released = true
            loaded = false
        }
        // The released flag makes repeat calls return early.
        soundPool.release()
    }
}
