/*
 * Runs blocks on a Handler's thread, inline when already on it, and returns cancellable delayed
 * posts.
 */
package app.speech

import android.os.Handler
import android.os.Looper

internal class MainThreadExecutor(private val handler: Handler) {
    fun post(block: () -> Unit) {
        // On the handler's looper thread the block runs before post returns; from other threads it
        // runs later.
        if (Looper.myLooper() == handler.looper) block() else handler.post(block)
    }

    fun postDelayed(delayMillis: Long, block: () -> Unit): AutoCloseable {
        // The same Runnable instance is kept so removeCallbacks can match it, and closing after it
        // ran has no effect.
        val runnable = Runnable(block)
        handler.postDelayed(runnable, delayMillis)
        return AutoCloseable { handler.removeCallbacks(runnable) }
    }
}
