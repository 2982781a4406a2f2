/*
 * Supplies SystemClock's elapsed milliseconds since boot as a shared function.
 */
package app.ui3

import android.os.SystemClock

class ElapsedRealtimeFunction2 : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()

    companion object {
        val ELAPSED_REALTIME = ElapsedRealtimeFunction2()
    }
}
