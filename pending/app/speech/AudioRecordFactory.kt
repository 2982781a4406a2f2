/*
 * Builds an AudioRecord for 16 kHz mono 16-bit PCM from the voice recognition source, using the
 * given buffer size in bytes, and wraps it in an AudioFxChain. Building does not start recording,
 * so callers must check the recorder's state first.
 */
package app.speech

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

object AudioRecordFactory {
    internal fun createAudioRecord(bufferSize: Int): AudioFxChain {
        val recorder = AudioRecord.Builder()
            .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(16_000)
                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .build(),
            )
            .setBufferSizeInBytes(bufferSize)
            .build()
        return AudioFxChain(recorder)
    }
}
