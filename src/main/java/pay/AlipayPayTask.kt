package pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import common.PayTaskCallback

/** Alipay's PayTask for one payment, for the wallet app with the given uid (null: not installed). */
class AlipayPayTask(
    activity: Activity,
    val alipayUid: Int?,
    private val callback: PayTaskCallback,
) : PayTask(activity) {
    override fun showLoading() {
        super.showLoading()
        callback.onLoading(true)
    }

    override fun dismissLoading() {
        super.dismissLoading()
        callback.onLoading(false)
    }
}
