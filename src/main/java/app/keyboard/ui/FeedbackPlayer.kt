package app.keyboard.ui

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import app.common.IndexedLambda
import app.logging.FileLogger
import app.ui2.ButtonEmphasis
import app.ui3.UrlUtils
import java.io.File

/**
 * Holds the system services and settings used to play key feedback.
 */
class FeedbackPlayer(context: Context, val file: File?, fileLoggingEnabled: Boolean) {
    @Volatile
    var released: Boolean = false

    val audioManager: AudioManager
    val vibrator: Vibrator
    val soundLoader: Lazy<*>
    val hapticLoader: Lazy<*>
    val audioAttributes: AudioAttributes
    val fileLogger: FileLogger

    init {
        // Services are looked up through the application context, so the player holds no Activity.
        val applicationContext = context.applicationContext
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // VibratorManager exists only from API 31 (S). Older releases fall back to
        // VIBRATOR_SERVICE.
        vibrator =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (applicationContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager)
                    .defaultVibrator
            } else {
                applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
        soundLoader = UrlUtils.createLazy(FeedbackLazyInit(this, 1))
        hapticLoader = UrlUtils.createLazy(FeedbackLazyInit(this, 0))
        // Sonification usage marks these as short interface sounds, not media playback.
        audioAttributes =
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        // Logging only happens when it is enabled and a file is available.
        fileLogger = FileLogger(fileLoggingEnabled && file != null, IndexedLambda(file, 13))
    }

    /**
     * One key press: the key sound at the profile's volume (the skin's sound when it has one, else
     * the system key click) and a vibration of the profile's amplitude, or of the fallback duration
     * where the vibrator has no amplitude control.
     */
    fun play(profile: KeyboardFeedbackProfile, emphasis: ButtonEmphasis?, playSound: Boolean) {
        if (released) return
        if (playSound && profile.soundVolume > 0f) {
            val sound = soundLoader.value as KeySoundPlayer?
            if (sound == null || !sound.play(profile.soundVolume)) {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, profile.soundVolume)
            }
        }
        if (profile.vibrationAmplitude > 0 && vibrator.hasVibrator()) {
            val effect = if (vibrator.hasAmplitudeControl()) {
                VibrationEffect.createOneShot(profile.vibrationDurationMillis, profile.vibrationAmplitude.coerceIn(1, 255))
            } else {
                VibrationEffect.createOneShot(profile.fallbackVibrationDurationMillis, VibrationEffect.DEFAULT_AMPLITUDE)
            }
            runCatching { vibrator.vibrate(effect, audioAttributes) }.onFailure { fileLogger.log("vibrate failed: $it") }
        }
    }

    /** Loads the sound and probes the vibrator ahead of the first press. */
    fun refreshIfNeeded() {
        if (released) return
        soundLoader.value
        hapticLoader.value
    }

    fun release() {
        released = true
        if (soundLoader.isInitialized()) (soundLoader.value as KeySoundPlayer?)?.release()
    }
}
