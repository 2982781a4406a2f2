package app.keyboard.ui

import android.media.SoundPool
import java.io.File

class KeySoundPlayer(private val soundPool: SoundPool) {
    @JvmField internal val lock = Any()
    @JvmField internal var loaded = false
    @JvmField internal var released = false
    @JvmField internal var soundId = 0

    fun loadSound(file: File) {
        synchronized(lock) {
            // The listener is set before load so a fast completion is not missed.
            soundPool.setOnLoadCompleteListener(SoundLoadCompleteListener(this))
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
