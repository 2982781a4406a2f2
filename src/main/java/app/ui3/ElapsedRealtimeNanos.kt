/*
 * Exposes SystemClock.elapsedRealtimeNanos as a function object usable wherever a () -> Long clock
 * is expected.
 */
package app.ui3

import android.os.SystemClock

object ElapsedRealtimeNanos : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtimeNanos()
}
