/*
 * Supplies SystemClock.elapsedRealtime(), the milliseconds since boot, as a Long-returning
 * function object.
 */
package app.ui3

import android.os.SystemClock

object ElapsedRealtimeFunction3 : Function0<Long> {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
