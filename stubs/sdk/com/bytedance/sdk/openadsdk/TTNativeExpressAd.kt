// Stand-in for the Pangle/GroMore ad SDK's express (banner and feed) ads (see TTAdSdk.kt).
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.view.View

/** A banner or feed ad: render() makes its view; the close button opens the dislike choice. */
class TTNativeExpressAd internal constructor(private val context: Context, val slot: AdSlot, kind: String) {
    interface ExpressAdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onRenderFail(view: View?, message: String?, code: Int)
        fun onRenderSuccess(view: View?, width: Float, height: Float)
    }

    private var interactionListener: ExpressAdInteractionListener? = null
    private var renderListener: ExpressAdInteractionListener? = null
    private var dislike: TTAdDislike.DislikeInteractionCallback? = null
    private var destroyed = false

    val expressAdView: View by lazy {
        PlaceholderAdView(context, if (kind == "Banner") "横幅广告" else "信息流广告", 0xFF2E7D32.toInt(), "×").also { view ->
            view.closeButton.setOnClickListener { dislike?.onSelected(0, "不感兴趣", false) }
            view.setOnAdClick { v -> listeners().forEach { it.onAdClicked(v, 1) } }
            view.onShown = { listeners().forEach { it.onAdShow(view, 1) } }
        }
    }

    private fun listeners() = listOfNotNull(interactionListener, renderListener).distinct()

    fun setExpressInteractionListener(listener: ExpressAdInteractionListener?) {
        interactionListener = listener
    }

    fun setExpressRenderListener(listener: ExpressAdInteractionListener?) {
        renderListener = listener
    }

    /**
     * This stub ignores the activity: the close button picks the first reason at once, without
     * onShow, while the SDK shows its dislike dialog in that activity.
     */
    fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback?) {
        dislike = callback
    }

    /** Renders on the main thread and reports the view's size. */
    fun render() {
        TTAdSdk.mainHandler.post {
            if (destroyed) return@post
            val view = expressAdView
            listeners().forEach { it.onRenderSuccess(view, slot.width.toFloat(), slot.height.toFloat()) }
        }
    }

    fun destroy() {
        destroyed = true
        interactionListener = null
        renderListener = null
        dislike = null
    }
}

object TTAdDislike {
    interface DislikeInteractionCallback {
        fun onShow()
        fun onSelected(position: Int, value: String?, enforce: Boolean)
        fun onCancel()
    }
}
