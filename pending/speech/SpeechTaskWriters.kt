/*
 * Adds members to SpeechTask that cast sink to a different type per call: a Mutex for transcribe,
 * and W3.t for the writers, which throw ClassCastException if sink is something else. transcribe
 * holds the mutex through the whole check–measure–submit sequence, so concurrent callers run one
 * after another. The writers turn numbers into text, append single characters, and write quoted
 * strings into the CharArray held in buf.c.
 */
package speech

import app.network.ApiResult
import app.network.Success
import app.remote.PerformanceMetric2
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * SpeechTask's members for the speech-to-text upload (SuspendStepState) and for the JSON string
 * writer, split out of speech/SpeechTask.kt: they rest on PerformanceMetric2 and the writer's
 * scrambled library names (W3), which exist nowhere.
 */
internal class SpeechTask<S : Any>(private var sink: S?) {
    var done: Boolean = true

    /**
     * Returns null without submitting when done is already set or isActive is false, whether
     * before or after the duration is read. A Success sets done, so later calls return null; other
     * results leave done unchanged, so the upload can be tried again.
     */
    suspend fun transcribe(
        path: String,
        duration: suspend () -> Long,
        isActive: () -> Boolean,
        submit: suspend (PerformanceMetric2) -> ApiResult
    ): ApiResult? {
        val mutex = sink as Mutex
        mutex.withLock {
            // The flags are read inside the lock, so a submission that just succeeded is seen by
            // the next caller.
            if (done || !isActive()) return null
            val seconds = duration()
            G3.C_2.k(coroutineContext)
            // The second isActive check covers cancellation during the suspending duration read
            // and the call before it.
            if (!isActive()) return null
            val result = submit(PerformanceMetric2(path, seconds.toString()))
            if (result is Success) done = true
            return result
        }
    }

    fun writeByte(value: Byte) = raw(value.toString())

    fun writeShort(value: Short) = raw(value.toString())

    fun writeInt(value: Int) = raw(value.toString())

    fun writeLong(value: Long) = raw(value.toString())

    fun writeChar(value: Char) {
        val buf = sink as W3.t
        buf.a(buf.b, 1)
        (buf.c as CharArray)[buf.b++] = value
    }

    fun writeRaw(value: String) = raw(value)

    /**
     * On the fast path, the quote, the raw characters and the closing quote are written starting
     * at buf.b. For example, with buf.b at 10 and a two-character value with no flagged
     * characters, the quotes land at 10 and 13, the characters at 11 and 12, and buf.b becomes 14.
     */
    fun writeJsonString(value: String) {
        val buf = sink as W3.t
        val chars = value.length
        buf.a(buf.b, chars + 2)
        var p = buf.b
        val dst = buf.c as CharArray
        dst[p++] = '"'
        val start = p
        value.toCharArray(dst, start, 0, chars)
        val end = start + chars
        var i = start
        while (i < end) {
            val c = dst[i]
            // A character is flagged when its code is within W3.F.b and its entry is nonzero. The
            // first flagged character sends the rest of the value to the slow path.
            if (c.code < W3.F.b.size && W3.F.b[c.code] != 0.toByte()) {
                // Slow path: the buffer may grow, so it is re-read after every capacity check.
                for (srcIndex in i - start until chars) {
                    buf.a(i, 2)
                    val j = value[srcIndex]
                    if (j.code < W3.F.b.size)
                        when (W3.F.b[j.code]) {
                            0.toByte() -> (buf.c as CharArray)[i++] = j
                            // Entry 1 writes the replacement string from W3.F.a in place of the
                            // character.
                            1.toByte() -> {
                                val e = W3.F.a[j.code]!!
                                buf.a(i, e.length)
                                e.toCharArray(buf.c as CharArray, i, 0, e.length)
                                buf.b = i + e.length
                                i = buf.b
                            }
                            else -> {
                                val escaped = buf.c as CharArray
                                escaped[i] = '\\'
                                escaped[i + 1] = W3.F.b[j.code].toInt().toChar()
                                i += 2
                                buf.b = i
                            }
                        }
                    else {
                        (buf.c as CharArray)[i++] = j
                    }
                }
                buf.a(i, 1)
                (buf.c as CharArray)[i] = '"'
                buf.b = i + 1
                return
            }
            i++
        }
        dst[end] = '"'
        buf.b = end + 1
    }

    private fun raw(value: String) {
        (sink as W3.t).d(value)
    }
}
