package com.valmetia.newime.app

import android.os.SystemClock

/** The last submitted fingerprint and when it was let through; submitPointReading drops repeats. */
class PointReadingRepeatGuard(val clock: () -> Long = SystemClock::elapsedRealtime) {
    var lastKey: String? = null
    var lastAt: Long = 0L
}
