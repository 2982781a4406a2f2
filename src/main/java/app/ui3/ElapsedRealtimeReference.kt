/*
 * Supplies milliseconds since boot, including deep sleep, so wall-clock changes do not move it.
 */
package app.ui3

import android.os.SystemClock

/** 读取 SystemClock.elapsedRealtime() 的时钟函数。 */
class ElapsedRealtimeReference : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()

    companion object {
        /** 共享的无状态实例。 */
        val ELAPSED_REALTIME = ElapsedRealtimeReference()
    }
}
