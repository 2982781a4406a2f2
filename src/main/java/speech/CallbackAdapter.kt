package speech

import android.os.Handler
import android.os.Looper

/** Schedules the cloud engine's per-session timeouts; the handle it returns cancels the timeout when closed. */
internal class CallbackAdapter(private val handler: Handler = Handler(Looper.getMainLooper())) {
    fun scheduleDelayed(delayMillis: Long, action: Runnable): AutoCloseable {
        handler.postDelayed(action, delayMillis)
        return AutoCloseable { handler.removeCallbacks(action) }
    }
}
