/*
 * Supplies 16 kHz mono 16-bit PCM to the SDK's PcmAudioDataSource from a recorder that start
 * creates and stop releases. lock guards only the recorder handle: read takes the handle under the
 * lock and then reads without holding it, so stop can run during a blocking read.
 */
package app.speech

import android.media.AudioFormat
import android.media.AudioRecord
import com.tencent.aai.audio.data.PcmAudioDataSource
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ClientExceptionType
import kotlin.math.min

class TencentPcmSource : PcmAudioDataSource {
    private val lock = Any()
    private var recordHandle: AudioFxChain? = null

    override fun isSetSaveAudioRecordFiles(): Boolean = false

    /**
     * The offset argument is used as the number of samples wanted, clamped to the buffer size. For
     * a 1024-sample buffer and 320, it reads into a temporary 320-sample array and copies what
     * arrived to the start of the buffer.
     */
    override fun read(buffer: ShortArray, offset: Int): Int {
        val count = offset.coerceIn(0, buffer.size)
        if (count == 0) return 0
        val current = synchronized(lock) { recordHandle } ?: return AudioRecord.ERROR_INVALID_OPERATION
        val target = if (count == buffer.size) buffer else ShortArray(count)
        val read = current.recorder.read(target, 0, target.size, AudioRecord.READ_BLOCKING)
        if (target !== buffer && read > 0) {
            target.copyInto(buffer, endIndex = min(read, count))
        }
        return read
    }

    override fun start() {
        synchronized(lock) {
            if (recordHandle != null) throw ClientException(ClientExceptionType.AUDIO_RECORD_MULTIPLE_START)
            val minimumSize = AudioRecord.getMinBufferSize(
                16_000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            )
            if (minimumSize <= 0) throw ClientException(ClientExceptionType.AUDIO_RECORD_INIT_FAILED)
            // The buffer is at least 1280 bytes (640 samples, or 40 ms at this format), even when
            // the platform minimum is smaller.
            val handle = runCatching { AudioRecordFactory.createAudioRecord(maxOf(minimumSize, 1_280)) }
                .getOrElse { throwable -> throw ClientException(ClientExceptionType.AUDIO_RECORD_INIT_FAILED, throwable.message.orEmpty()) }
            if (handle.recorder.state != AudioRecord.STATE_INITIALIZED) {
                handle.release()
                throw ClientException(ClientExceptionType.AUDIO_RECORD_INIT_FAILED)
            }
            runCatching { handle.recorder.startRecording() }.onFailure { throwable ->
                handle.release()
                throw ClientException(ClientExceptionType.AUDIO_RECORD_START_FAILED, throwable.message.orEmpty())
            }
            // The handle is stored only after recording starts, so a failed start leaves the
            // source able to start again.
            recordHandle = handle
        }
    }

    override fun stop() {
        val handle = synchronized(lock) {
            // Clearing the handle under the lock makes a second stop a no-op, and release still
            // runs if stopping throws.
            recordHandle.also { recordHandle = null }
        } ?: return
        try {
            handle.recorder.stop()
        } finally {
            handle.release()
        }
    }
}
