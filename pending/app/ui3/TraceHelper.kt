/*
 * Runs a suspending block between two calls keyed by a fresh number and the given name, and makes
 * those calls only on API 29 and above.
 */
package app.ui3

import android.os.Build
import java.util.concurrent.atomic.AtomicInteger

/** 每次调用分配递增编号；API 29 起在 [block] 前后成对通知开始与结束。 */
internal object TraceHelper {
    private val PhotoSessionState = AtomicInteger()

    suspend fun <T> runTraced(
        name: String,
        block: suspend () -> T
    ): T {
        val uid = PhotoSessionState.incrementAndGet()
        // A failing opening call is swallowed and leaves this false, so the block still runs.
        val isTraceStarted = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                androidx.webkit.internal.a_2.g(uid, name)
                true
            } else {
                false
            }
        }.getOrDefault(false)

        try {
            return block()
        } finally {
            // The closing call is skipped unless the opening one succeeded, and its own failure is
            // ignored.
            if (isTraceStarted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                runCatching { androidx.webkit.internal.a_2.y(uid, name) }
            }
        }
    }
}
