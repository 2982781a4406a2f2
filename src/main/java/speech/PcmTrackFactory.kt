/*
 * Builds a streaming mono 16-bit PCM AudioTrack for the given sample rate, tagged as accessibility
 * speech and sized to the platform's minimum buffer for that format. A non-positive minimum size,
 * such as an error code for an unsupported rate, fails before any track is created. A track that
 * does not reach STATE_INITIALIZED is released before the exception is rethrown. Only a track that
 * reached STATE_INITIALIZED is returned, wrapped in AudioTrackHolder.
 */
package speech

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

internal class PcmTrackFactory : (Int) -> AudioTrackHolder {
    override fun invoke(sampleRate: Int): AudioTrackHolder {
        val bufferBytes = AudioTrack.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
        )
        if (bufferBytes <= 0) throw IllegalStateException("PCM output buffer is unavailable")
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
            )
            .setBufferSizeInBytes(bufferBytes)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        return try {
            check(track.state == AudioTrack.STATE_INITIALIZED)
            AudioTrackHolder(track)
        } catch (t: Throwable) {
            runCatching { track.release() }
            throw t
        }
    }
}
