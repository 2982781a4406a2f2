/*
 * Builds a 16 kHz mono 16-bit PCM AudioRecord from the voice-recognition source and releases it at
 * most once, with the recording and closed flags guarded by a shared lock.
 */
package app.speech

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.math.max

class AudioCapture : AutoCloseable {
    val lock = Object()
    val recorder: AudioRecord

    init {
        // A non-positive minimum means the device rejects this format, so construction fails at
        // once; the buffer is at least 6400 bytes, which at 16000 samples per second and 2 bytes
        // per sample is 200 ms of audio.
        val minimum = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        require(minimum > 0) { "Aliyun NUI audio buffer is unavailable" }
        recorder =
            AudioRecord.Builder()
                .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setSampleRate(16000)
                        .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build()
                )
                .setBufferSizeInBytes(max(minimum, 6400))
                .build()
    }

    var recording = false
    var closed = false

    /**
     * Repeated calls return early; a failing stop is swallowed so release still runs.
     */
    override fun close() {
        synchronized(lock) {
            if (closed) return
            if (recording) {
                runCatching { recorder.stop() }
            }
            recording = false
            closed = true
            recorder.release()
        }
    }
}
