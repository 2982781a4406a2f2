/*
 * Wraps the WeChat open SDK for sharing webpages, launching a mini program, paying and relaying
 * results. WeChatManager keeps the current registration in a WeChatRegistrationStore and reads it
 * on every call, returning false or NOT_CONFIGURED when none exists. Results come back through
 * WeChatEntryActivity into dispatchResponse, which fans them out to callbacks added with listen.
 * Webpage sharing first validates in prepareWeChatWebpageShare, then checks install and version in
 * launchWeChatWebpageShare, where the send step can be swapped out.
 */
package com.valmetia.newime.core.utils.wechat

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import pay.CallbackState
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 集中管理微信 SDK 生命周期，并以开放平台 AppID 为边界保存已注册实例。
 */
object WeChatManager {
    /**
     * A copy-on-write set lets dispatchResponse iterate while listeners are added or removed, and
     * adding the same function twice keeps a single entry.
     */
    private val callbacks = CopyOnWriteArraySet<(Result) -> Unit>()
    private val registrationStore = WeChatRegistrationStore()

    val isConfigured: Boolean get() = registrationStore.current() != null
    val isWechatInstalled: Boolean get() = registrationStore.current()?.api?.isWXAppInstalled == true

    /** 以给定 AppID 注册；API 实例由存储按需创建。 */
    fun init(context: Context, appId: String): Boolean =
        registrationStore.replace(appId) { WXAPIFactory.createWXAPI(context.applicationContext, it, true) }

    /** 监听微信结果；返回的函数用于释放监听。 */
    fun listen(callback: (Result) -> Unit): () -> Unit {
        callbacks.add(callback)
        return { callbacks.remove(callback) }
    }

    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean =
        registrationStore.current()?.api?.handleIntent(intent, handler) == true

    /** 由入口 Activity 调用，向所有监听者分发结果。 */
    fun dispatchResponse(resp: BaseResp) {
        // Only pay responses carry extData, so callbackId falls back to empty for every other
        // response type and for a null extData.
        val callbackId = (resp as? PayResp)?.extData.orEmpty()
        // Listeners run on the caller's thread in insertion order, and an exception thrown by one
        // stops the remaining ones.
        callbacks.forEach { it(Result(resp.type, resp.errCode, resp.errStr, resp.transaction, resp.openId, callbackId)) }
    }

    fun shareWebpage(request: WeChatWebpageShareRequest): WeChatShareLaunchResult =
        launchWeChatWebpageShare(registrationStore.current()?.api, request)

    /** 拉起签约小程序；请求中的 AppID 非空时须与已注册的一致。 */
    fun openSignMiniProgram(request: SignRequest): Boolean {
        val registration = registrationStore.current() ?: return false
        if (request.appId.isNotBlank() && request.appId != registration.appId) return false
        // 微信版本过低时不支持拉起小程序
        if (!registration.api.isWXAppInstalled ||
            registration.api.wxAppSupportAPI < 620757000
        ) return false
        // The mini program is always launched as the release build, and sendReq's result is
        // returned directly.
        return registration.api.sendReq(WXLaunchMiniProgram.Req().apply {
            userName = request.userName; path = request.path; miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        })
    }

    fun pay(request: PayRequest): Boolean {
        val registration = registrationStore.current() ?: return false
        if (!registration.api.isWXAppInstalled) return false
        return registration.api.sendReq(PayReq().apply {
            // A blank appId in the request falls back to the registered one, so PayRequest's
            // default appId uses the registration.
            appId = request.appId.ifBlank { registration.appId }; partnerId = request.partnerId; prepayId = request.prepayId; packageValue = request.packageValue
            // extData is the value dispatchResponse later reads from PayResp as callbackId.
            nonceStr = request.nonceStr; timeStamp = request.timeStamp; sign = request.sign; extData = request.extData
        })
    }

    data class SignRequest(val userName: String, val path: String, val appId: String)


    data class PayRequest(val partnerId: String, val prepayId: String, val nonceStr: String, val timeStamp: String, val sign: String, val packageValue: String = "Sign=WXPay", val appId: String = "", val extData: String = "")

    /**
     * Snapshot of a BaseResp's fields: isPay picks out payment results, and callbackState folds
     * every code other than OK and user cancel into Failed.
     */
    data class Result(val command: Int, val errCode: Int, val errStr: String?, val transaction: String?, val openId: String?, val callbackId: String = "") {
        val isSuccess: Boolean get() = errCode == BaseResp.ErrCode.ERR_OK
        val isPay: Boolean get() = command == ConstantsAPI.COMMAND_PAY_BY_WX
        val callbackState: CallbackState get() = when (errCode) { BaseResp.ErrCode.ERR_OK -> CallbackState.Success; BaseResp.ErrCode.ERR_USER_CANCEL -> CallbackState.Cancelled; else -> CallbackState.Failed }
    }
}

/**
 * Checks run in a fixed order and the first failure picks the result. For example, a valid
 * TIMELINE share on an installed client below the timeline level returns TIMELINE_UNSUPPORTED
 * without calling sendRequest.
 */
fun launchWeChatWebpageShare(
    iwxapi: IWXAPI?,
    request: WeChatWebpageShareRequest,
    sendRequest: (IWXAPI, PreparedWeChatWebpageShare) -> Boolean = ::sendWeChatWebpageRequest
): WeChatShareLaunchResult {
    if (iwxapi == null) {
        return WeChatShareLaunchResult.NOT_CONFIGURED
    }

    // Validation runs before any SDK call, so a bad request is reported as INVALID_REQUEST even
    // when WeChat is missing.
    val prepared = prepareWeChatWebpageShare(request) ?: return WeChatShareLaunchResult.INVALID_REQUEST

    // runCatching turns any exception from the SDK checks or from sendRequest into SEND_FAILED,
    // the same result as sendRequest returning false.
    return runCatching {
        when {
            !iwxapi.isWXAppInstalled -> WeChatShareLaunchResult.WECHAT_NOT_INSTALLED
            // Lowest WeChat API level that supports timeline sharing.
            request.scene == WeChatShareScene.TIMELINE &&
                iwxapi.wxAppSupportAPI < 553779201 ->
                WeChatShareLaunchResult.TIMELINE_UNSUPPORTED
            sendRequest(iwxapi, prepared) -> WeChatShareLaunchResult.LAUNCHED
            else -> WeChatShareLaunchResult.SEND_FAILED
        }
    }.getOrElse {
        WeChatShareLaunchResult.SEND_FAILED
    }
}

fun prepareWeChatWebpageShare(
    request: WeChatWebpageShareRequest
): PreparedWeChatWebpageShare? {
    // Limits count UTF-8 bytes, not characters: a 200-character Chinese title takes 600 bytes and
    // goes past the 512-byte limit.
    if (request.title.isBlank() || request.title.utf8ByteLength() > MAX_SHARE_TITLE_BYTES ||
        request.description.isBlank() ||
        request.description.utf8ByteLength() > MAX_SHARE_DESCRIPTION_BYTES ||
        request.url.isBlank() || request.url.utf8ByteLength() > MAX_SHARE_URL_BYTES
    ) {
        return null
    }
    // Each call makes a fresh random transaction id, so two shares of the same content still get
    // distinct ids.
    return PreparedWeChatWebpageShare(
        transaction = "webpage:${UUID.randomUUID()}",
        scene = request.scene,
        title = request.title,
        description = request.description,
        url = request.url,
        // Oversized thumbnails are dropped rather than rejecting the share.
        thumbnailData = request.thumbnailData?.takeIf { it.size <= MAX_SHARE_THUMB_BYTES }
    )
}

/**
 * The scene mapping is an exhaustive when over WeChatShareScene, so a new scene needs a branch
 * here before it compiles.
 */
private fun sendWeChatWebpageRequest(iwxapi: IWXAPI, request: PreparedWeChatWebpageShare): Boolean {
    val message = WXMediaMessage(WXWebpageObject(request.url)).apply {
        title = request.title
        description = request.description
        // thumbData is null when no thumbnail was given or when it was over 32 KiB.
        thumbData = request.thumbnailData
    }
    val openApiRequest = SendMessageToWX.Req().apply {
        transaction = request.transaction
        this.message = message
        scene = when (request.scene) {
            WeChatShareScene.SESSION -> SendMessageToWX.Req.WXSceneSession
            WeChatShareScene.TIMELINE -> SendMessageToWX.Req.WXSceneTimeline
        }
    }
    return iwxapi.sendReq(openApiRequest)
}

private fun String.utf8ByteLength(): Int = toByteArray(Charsets.UTF_8).size

private const val MAX_SHARE_TITLE_BYTES = 512
private const val MAX_SHARE_DESCRIPTION_BYTES = 1024
private const val MAX_SHARE_URL_BYTES = 10 * 1024
private const val MAX_SHARE_THUMB_BYTES = 32 * 1024
