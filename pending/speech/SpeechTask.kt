package speech

import app.network.ApiResult
import app.network.Success
import app.remote.PerformanceMetric2
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Thread-safe one-shot cancellation owner for an in-flight STT/TTS call.
 * [sink] is used polymorphically as `MerchItemListState2` for TTS, `Mutex` for STT and a JSON
 * character buffer for string output.
 */
internal class SpeechTask<S : Any>(private var sink: S?) {
    /**
     * Starts true for the primary constructor, so a task built around an existing sink is already
     * finished until reset() or start() runs.
     */
    var done: Boolean = true
        private set

    constructor() : this(null) {
        // A task with no sink starts open and can still take a session through attach().
        done = false
    }

    /**
     * Stores the session only while the task is open. A task that is already done returns false.
     */
    fun attach(session: MerchItemListState2) = synchronized(this) {
        if (done) {
            false
        } else {
            @Suppress("UNCHECKED_CAST")
            sink = session as S?
            true
        }
    }.also {
        // A rejected session is cancelled here, outside the lock, so the caller never holds a
        // session that nothing will cancel.
        if (!it) runCatching { session.cancel() }
    }

    fun markDone() {
        done = true
    }

    fun reset() {
        done = false
    }

    /**
     * One-shot: only the first call after the task opens takes the session. Later calls return
     * early.
     */
    fun cancel() {
        val session = synchronized(this) {
            if (done) return
            done = true
            val value = sink as MerchItemListState2?
            sink = null
            value
        }
        // The session is cancelled outside the monitor, so a slow or throwing cancel never blocks
        // attach().
        session?.let { runCatching { it.cancel() } }
    }

    suspend fun transcribe(
        path: String,
        duration: suspend () -> Long,
        isActive: () -> Boolean,
        submit: suspend (PerformanceMetric2) -> ApiResult
    ): ApiResult? {
        val mutex = sink as Mutex
        // All checks and the submit run under the mutex, so calls sharing this sink cannot
        // overlap.
        mutex.withLock {
            if (done || !isActive()) return null
            val seconds = duration()
            G3.C_2.k(coroutineContext)
            // Checked again because duration() and the call before this line suspend, and the
            // caller may have gone inactive meanwhile.
            if (!isActive()) return null
            val result = submit(PerformanceMetric2(path, seconds.toString()))
            // Only a Success marks the task done. A failed result leaves it open, so a retry can
            // still submit.
            if (result is Success) done = true
            return result
        }
    }

    fun start() = reset()

    fun flush() = Unit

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

    fun writeJsonString(value: String) {
        val buf = sink as W3.t
        val chars = value.length
        // The extra 2 counts the opening and closing quotes; for example, a 5-character value
        // reserves 7.
        buf.a(buf.b, chars + 2)
        var p = buf.b
        val dst = buf.c as CharArray
        dst[p++] = '"'
        val start = p
        // The whole value is copied first, then scanned in place.
        value.toCharArray(dst, start, 0, chars)
        val end = start + chars
        var i = start
        while (i < end) {
            val c = dst[i]
            if (c.code < W3.F.b.size && W3.F.b[c.code] != 0.toByte()) {
                // Slow path: the buffer may grow, so it is re-read after every capacity check.
                for (srcIndex in i - start until chars) {
                    buf.a(i, 2)
                    val j = value[srcIndex]
                    if (j.code < W3.F.b.size)
                        when (W3.F.b[j.code]) {
                            0.toByte() -> (buf.c as CharArray)[i++] = j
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
                                // Other table entries are written as a backslash followed by the
                                // table byte as a character.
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
        // Fast path: no character was flagged, so the copied text stands and only the closing
        // quote is added.
        dst[end] = '"'
        buf.b = end + 1
    }

    fun release() = Unit

    private fun raw(value: String) {
        (sink as W3.t).d(value)
    }
}
