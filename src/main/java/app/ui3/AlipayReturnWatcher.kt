/*
 * Reacts when either of two Alipay SDK activities starts in mainActivity's task by reading a
 * checkout request string from that activity's intent and passing it to resultHandler.
 * onCheckoutStarted feeds the same handler directly, and the other lifecycle callbacks do nothing.
 */
package app.ui3

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.valmetia.newime.app.MainActivity

class AlipayReturnWatcher(
    val mainActivity: MainActivity,
    private val resultHandler: (String) -> Unit,
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        val className = activity.componentName.className
        if (className != "com.alipay.sdk.app.APayEntranceActivity" &&
            className != "com.alipay.sdk.app.H5PayActivity"
        ) {
            return
        }
        // Skips an Alipay screen that is already closing or runs in another task, so only
        // checkouts in this MainActivity's task report.
        if (activity.isFinishing || activity.taskId != mainActivity.taskId) return
        // If the extra is missing, the handler is not called.
        activity.intent.getStringExtra("com.valmetia.newime.app.ALIPAY_CHECKOUT_REQUEST")?.let(resultHandler)
    }

    /** A wallet checkout launched by MainActivity counts as a native checkout start too. */
    fun onCheckoutStarted(checkoutId: String) = resultHandler(checkoutId)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
