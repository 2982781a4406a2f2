package com.valmetia.newime.core.utils.wechat

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.util.UUID

/**
 * Checks run in order: missing API, invalid request, WeChat missing, timeline support, send. Any
 * exception from the checks or the send becomes SEND_FAILED.
 */
fun launchWeChatWebpageShare(
    iwxapi: IWXAPI?,
    request: WeChatWebpageShareRequest,
    sendRequest: (IWXAPI, PreparedWeChatWebpageShare) -> Boolean = ::sendWeChatWebpageRequest
): WeChatShareLaunchResult {
    if (iwxapi == null) {
        return WeChatShareLaunchResult.NOT_CONFIGURED
    }

    // Validation comes before any WeChat query, so a bad request reports INVALID_REQUEST even when
    // WeChat is absent.
    val prepared = prepareWeChatWebpageShare(request) ?: return WeChatShareLaunchResult.INVALID_REQUEST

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
    // Limits count UTF-8 bytes, not characters: 200 CJK characters take 600 bytes and exceed the
    // 512-byte title limit.
    if (request.title.isBlank() || request.title.utf8ByteLength() > MAX_SHARE_TITLE_BYTES ||
        request.description.isBlank() ||
        request.description.utf8ByteLength() > MAX_SHARE_DESCRIPTION_BYTES ||
        request.url.isBlank() || request.url.utf8ByteLength() > MAX_SHARE_URL_BYTES
    ) {
        return null
    }
    // A random UUID gives every prepared share its own transaction id.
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

private fun sendWeChatWebpageRequest(iwxapi: IWXAPI, request: PreparedWeChatWebpageShare): Boolean {
    val message = WXMediaMessage(WXWebpageObject(request.url)).apply {
        title = request.title
        description = request.description
        thumbData = request.thumbnailData
    }
    val openApiRequest = SendMessageToWX.Req().apply {
        transaction = request.transaction
        this.message = message
        // This when covers every scene, so adding a scene forces a mapping here.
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
