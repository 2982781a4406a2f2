/*
 * Supplies SystemClock.elapsedRealtime, milliseconds since boot including deep sleep, as a () ->
 * Long.
 */
package app.ui3

object ElapsedRealtimeRef : () -> Long {
    override fun invoke(): Long = android.os.SystemClock.elapsedRealtime()
}
