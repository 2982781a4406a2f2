package app.ui3

import android.app.Activity
import android.content.Context
import android.util.Log
import app.telemetry.TelemetryUploader
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig

object AttributionInitializer {
    private val lock = ToggleHolder()
    private val lifecycleCallback = JuliangConvertCallback()

    fun init(
        activity: Activity,
        source: StateValueGetter,
        enabled: Boolean,
        activityCheck: Boolean,
    ) {
        try {
            val sourceEnabled = source()
            // If activityCheck is false, this is false, so init is skipped.
            val isActivityAlive = activityCheck && !activity.isFinishing && !activity.isDestroyed
            synchronized(lock) {
                // All checks sit under the lock, so two concurrent callers cannot both start the
                // SDK.
                if (lock.running || !sourceEnabled || !enabled || !isActivityAlive) return
                val applicationContext: Context = activity.applicationContext
                val config = BDConvertConfig().apply {
                    autoSendLaunchEvent = true
                    playSessionEnable = true
                    enableOAID = true
                    enableLog = false
                    customAndroidIDCallback = TelemetryUploader(24, source, applicationContext)
                    lifecycleCallback = AttributionInitializer.lifecycleCallback
                }
                BDConvert.init(applicationContext, config, activity)
                // Marked running only if the SDK reports a positive init time, so a failed start
                // lets a later call retry.
                lock.running = BDConvert.getInitTime() > 0L
            }
        } catch (e: Exception) {
            Log.w("JuliangAttribution", "转化 SDK 初始化失败：${e.javaClass.simpleName}")
        }
    }
}
