package app.nordevex

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write
import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * The feature-flag SDK's HTTP client: the calls in flight, which close cancels, after which no new
 * call is enqueued.
 */
class FeatureHttpClient(val okHttpClient: OkHttpClient) {
    val lock = ReentrantReadWriteLock()
    var closed = false
    val pendingCalls = LinkedHashMap<Call, Any?>()

    fun close() {
        lock.write {
            closed = true
            pendingCalls.keys.forEach { it.cancel() }
            pendingCalls.clear()
        }
    }
}
