/*
 * Starts the attribution conversion SDK at most once, and only while a caller-supplied consent
 * check and an enabled flag both allow it. init sets up the SDK config and runs it inside a lock
 * held on a shared ToggleHolder. Its running flag stops later calls once the SDK reports an init
 * time. awaitInitialization suspends on the holder's own awaitable.
 */
package app.ui3

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig

object AttributionInitializer {
    /**
     * Shared with other code in the module; both init's monitor and the running flag live here.
     */
    internal val lock = ToggleHolder()
    private val lifecycleCallback = JuliangConvertCallback

    /** The time the SDK reported its start, once it has. */
    suspend fun awaitInitialization(): Long = lock.lock.await()

    @JvmStatic
    fun init(
        activity: Activity,
        source: StateValueGetter,
        enabled: Boolean,
        activityCheck: Boolean,
    ) {
        try {
            val sourceEnabled = source()
            // When activityCheck is false this is false too, so init returns without starting the
            // SDK.
            val isActivityAlive = activityCheck && !activity.isFinishing && !activity.isDestroyed
            synchronized(lock) {
                // Returns early if the SDK is already running, consent or the enabled flag is off,
                // or the activity is not usable.
                if (lock.running || !sourceEnabled || !enabled || !isActivityAlive) return
                val applicationContext: Context = activity.applicationContext
                val config = BDConvertConfig().apply {
                    autoSendLaunchEvent = true
                    playSessionEnable = true
                    enableOAID = true
                    enableLog = false
                    // Runs source() again on every request, so the Android ID goes out only while
                    // it returns true; otherwise the callback returns null.
                    customAndroidIDCallback = { if (source()) Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID) else null }
                    lifecycleCallback = AttributionInitializer.lifecycleCallback
                }
                BDConvert.init(applicationContext, config, activity)
                // running becomes true only if the SDK reports a positive init time, so a failed
                // start lets a later call try again.
                lock.running = BDConvert.getInitTime() > 0L
            }
        } catch (e: Exception) {
            // Logs only the exception's simple class name, not its message.
            Log.w("JuliangAttribution", "转化 SDK 初始化失败：${e.javaClass.simpleName}")
        }
    }
}
