// Stand-in for the install-attribution (ad-conversion) SDK, which can't be had: only the members the
// app calls. init() starts it once, records the start time and reports it to the lifecycle callback,
// as the SDK does; there is no conversion server here, so it sends no launch event.
package com.bytedance.ads.convert

import android.app.Activity
import android.content.Context
import com.bytedance.ads.convert.config.BDConvertConfig

object BDConvert {
    @Volatile
    private var initTime = 0L

    @JvmStatic
    fun init(context: Context, config: BDConvertConfig, activity: Activity?) {
        synchronized(this) {
            if (initTime > 0L) return
            initTime = System.currentTimeMillis()
        }
        config.lifecycleCallback?.onInitSuccess()
    }

    /** The time init() started the SDK, 0 before. */
    @JvmStatic
    fun getInitTime(): Long = initTime
}
