// Stand-in for the attribution (ad-conversion) SDK's lifecycle callback interface: only the
// members the app implements. The SDK itself is not rebuilt; nothing here sends any event.
package com.bytedance.ads.convert.callback

interface BDConvertLifecycleCallback {
    fun onInitSuccess()
    fun onInitFailure(reason: Int, error: Throwable?)
    fun onEventSendSuccess(eventName: String, requestId: String)
    fun onEventSendFailure(eventName: String, reason: Int, requestId: String, error: Throwable?)
    fun onOtherError(reason: Int, error: Throwable?)
}
