// Stand-in for the Pangle/GroMore ad SDK's loader (see TTAdSdk.kt).
package com.bytedance.sdk.openadsdk

import android.content.Context

/** An ad request: the placement (code id) and the size wanted. */
class AdSlot private constructor(val codeId: String, val width: Int, val height: Int) {
    class Builder {
        private var codeId = ""
        private var width = 0
        private var height = 0
        fun setCodeId(value: String) = apply { codeId = value }
        fun setImageAcceptedSize(width: Int, height: Int) = apply { this.width = width; this.height = height }
        fun build() = AdSlot(codeId, width, height)
    }
}

/**
 * Loads placeholder ads. A load answers on the main thread: an error for a blank code id or
 * before the SDK started, otherwise one ad.
 */
class TTAdNative internal constructor(private val context: Context) {
    interface CSJSplashAdListener {
        fun onSplashLoadSuccess(ad: CSJSplashAd)
        fun onSplashLoadFail(code: Int, message: String?)
    }

    interface NativeExpressAdListener {
        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>)
        fun onError(code: Int, message: String?)
    }

    interface RewardVideoAdListener {
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd)
        fun onError(code: Int, message: String?)
    }

    interface FullScreenVideoAdListener {
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd)
        fun onError(code: Int, message: String?)
    }

    /**
     * Each load here yields one ad unless a check fails, whereas the SDK can also report that no
     * ad was filled.
     */
    private fun check(slot: AdSlot, onError: (Int, String) -> Unit, onLoad: () -> Unit) {
        TTAdSdk.mainHandler.post {
            when {
                !TTAdSdk.isSdkReady() -> onError(4001, "sdk_not_started")
                slot.codeId.isBlank() -> onError(40006, "invalid_code_id")
                else -> onLoad()
            }
        }
    }

    /**
     * The timeout is ignored in this stub; in the Pangle SDK it bounds how long a splash load may
     * take before it fails.
     */
    fun loadSplashAd(slot: AdSlot, listener: CSJSplashAdListener, timeoutMillis: Int) =
        check(slot, listener::onSplashLoadFail) { listener.onSplashLoadSuccess(CSJSplashAd(context, slot)) }

    fun loadBannerExpressAd(slot: AdSlot, listener: NativeExpressAdListener) =
        check(slot, listener::onError) { listener.onNativeExpressAdLoad(listOf(TTNativeExpressAd(context, slot, "Banner"))) }

    fun loadNativeExpressAd(slot: AdSlot, listener: NativeExpressAdListener) =
        check(slot, listener::onError) { listener.onNativeExpressAdLoad(listOf(TTNativeExpressAd(context, slot, "Feed"))) }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) =
        check(slot, listener::onError) { listener.onRewardVideoAdLoad(TTRewardVideoAd(slot)) }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) =
        check(slot, listener::onError) { listener.onFullScreenVideoAdLoad(TTFullScreenVideoAd(slot)) }
}
