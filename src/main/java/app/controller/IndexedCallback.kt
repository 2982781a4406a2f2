package app.controller

import android.os.SystemClock

/** Kind 4: the voice coordinator's clock, milliseconds since boot. */
internal class IndexedCallback(val kind: Int) : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
