// Stand-in for the Pangle/GroMore ad SDK's splash ad (see TTAdSdk.kt).
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.view.View

/** A splash ad: shown once its view is attached; closes on skip (1) or after 5 s (2). */
class CSJSplashAd internal constructor(private val context: Context, val slot: AdSlot) {
    interface SplashAdListener {
        fun onSplashAdShow(ad: CSJSplashAd)
        fun onSplashAdClick(ad: CSJSplashAd)
        fun onSplashAdClose(ad: CSJSplashAd, closeType: Int)
    }

    private var listener: SplashAdListener? = null
    private var closed = false
    private val countdown = Runnable { close(2) }

    val splashView: View by lazy {
        PlaceholderAdView(context, "开屏广告", 0xFF1565C0.toInt(), "跳过").also { view ->
            view.closeButton.setOnClickListener { close(1) }
            // A click here only reaches the listener and opens nothing, unlike the SDK, which
            // opens the ad's landing page.
            view.setOnAdClick { listener?.onSplashAdClick(this) }
            view.onShown = {
                listener?.onSplashAdShow(this)
                TTAdSdk.mainHandler.postDelayed(countdown, 5_000L)
            }
        }
    }

    fun setSplashAdListener(listener: SplashAdListener?) {
        this.listener = listener
    }

    private fun close(closeType: Int) {
        if (closed) return
        closed = true
        TTAdSdk.mainHandler.removeCallbacks(countdown)
        listener?.onSplashAdClose(this, closeType)
    }

    fun destroy() {
        closed = true
        TTAdSdk.mainHandler.removeCallbacks(countdown)
        listener = null
    }
}
