/*
 * Receives lifecycle callbacks from the conversion SDK and logs each one under the
 * JuliangAttribution tag, recording an error's class name but not its message. A successful
 * initialization also completes AttributionInitializer.lock.lock with the current time.
 * createEvent turns a payment launch instruction into a PendingPayment.
 */
package app.ui3

import android.util.Log
import app.config2.PaymentLaunchInstruction
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback

/**
 * 转化 SDK 生命周期回调：记录初始化与事件发送结果。
 */
internal object JuliangConvertCallback : BDConvertLifecycleCallback {
    var tracker: ResultHolder? = null

    /** createdAt is the wall-clock time when this method runs. */
    fun createEvent(instruction: PaymentLaunchInstruction): PendingPayment {
        // Copies five fields from the instruction and leaves terminalCallbackState and
        // membershipBeforeSigning null.
        return PendingPayment(
            ownerUid = instruction.ownerUid,
            orderNo = instruction.orderNo,
            externalAgreementNo = instruction.externalAgreementNo,
            payOption = instruction.payOption,
            paymentType = instruction.paymentType,
            createdAt = System.currentTimeMillis(),
            terminalCallbackState = null,
            membershipBeforeSigning = null,
        )
    }

    /**
     * reason is logged as a raw number, and a null error prints as type=null.
     */
    override fun onOtherError(reason: Int, error: Throwable?) {
        Log.w(
            "JuliangAttribution",
            "转化 SDK 错误：reason=$reason，type=${error?.javaClass?.simpleName}"
        )
    }

    override fun onEventSendSuccess(eventName: String, requestId: String) {
        Log.i(
            "JuliangAttribution",
            "转化事件发送成功：event=$eventName，requestId=$requestId"
        )
    }

    override fun onEventSendFailure(eventName: String, reason: Int, requestId: String, error: Throwable?) {
        Log.w(
            "JuliangAttribution",
            "转化事件发送失败：event=$eventName，reason=$reason，requestId=$requestId，type=${error?.javaClass?.simpleName}"
        )
    }

    override fun onInitSuccess() {
        // Only this callback completes the shared lock value, while onInitFailure just logs and
        // leaves it as it was.
        AttributionInitializer.lock.lock.complete(System.currentTimeMillis())
        Log.i("JuliangAttribution", "转化 SDK 初始化成功")
    }

    override fun onInitFailure(reason: Int, error: Throwable?) {
        Log.w(
            "JuliangAttribution",
            "转化 SDK 初始化失败：reason=$reason，type=${error?.javaClass?.simpleName}"
        )
    }
}
