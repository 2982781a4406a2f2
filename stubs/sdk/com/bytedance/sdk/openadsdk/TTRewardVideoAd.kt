// Stand-in for the Pangle/GroMore ad SDK's reward video and full-screen video ads (see TTAdSdk.kt).
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup

class MediationRewardManager internal constructor() {
    @Volatile
    var isReady: Boolean = true
        internal set
}

/**
 * Full-screen placeholder over the activity. The "video" ends after [durationMillis]; the close
 * button closes it at any time (skipping when the video has not ended).
 */
abstract class FullScreenPlaceholder internal constructor(private val word: String, private val color: Int) {
    val durationMillis = 5_000L
    protected var completed = false
    private var overlay: PlaceholderAdView? = null
    private val finish = Runnable { completed = true; onVideoComplete() }

    protected fun present(activity: Activity) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val view = PlaceholderAdView(activity, word, color, "关闭")
        // A click only reports to the listener and opens nothing, unlike the SDK, which opens the
        // ad's landing page.
        view.setOnAdClick { onClick() }
        view.closeButton.setOnClickListener {
            TTAdSdk.mainHandler.removeCallbacks(finish)
            root.removeView(view)
            overlay = null
            if (!completed) onSkipped()
            onClose()
        }
        view.onShown = {
            onShow()
            TTAdSdk.mainHandler.postDelayed(finish, durationMillis)
        }
        overlay = view
        root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    protected abstract fun onShow()
    protected abstract fun onClick()
    protected abstract fun onVideoComplete()
    protected abstract fun onSkipped()
    protected abstract fun onClose()
}

class TTRewardVideoAd internal constructor(val slot: AdSlot) : FullScreenPlaceholder("激励视频", 0xFFEF6C00.toInt()) {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        /**
         * This stub never calls onVideoError, since its placeholder plays no video that could
         * fail, while the SDK calls it when playback fails.
         */
        fun onVideoError()
        fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?)
        fun onSkippedVideo()
    }

    val mediationManager = MediationRewardManager()
    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener?) {
        this.listener = listener
    }

    /** Shows once; the reward arrives when the video has played to its end. */
    fun showRewardVideoAd(activity: Activity) {
        mediationManager.isReady = false
        present(activity)
    }

    override fun onShow() { listener?.onAdShow() }
    override fun onClick() { listener?.onAdVideoBarClick() }
    override fun onVideoComplete() {
        listener?.onVideoComplete()
        listener?.onRewardArrived(true, 0, null)
    }
    override fun onSkipped() { listener?.onSkippedVideo() }
    override fun onClose() { listener?.onAdClose() }
}

class TTFullScreenVideoAd internal constructor(val slot: AdSlot) : FullScreenPlaceholder("插屏广告", 0xFF6A1B9A.toInt()) {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }

    val mediationManager = MediationRewardManager()
    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener?) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity) {
        mediationManager.isReady = false
        present(activity)
    }

    override fun onShow() { listener?.onAdShow() }
    override fun onClick() { listener?.onAdVideoBarClick() }
    override fun onVideoComplete() { listener?.onVideoComplete() }
    override fun onSkipped() { listener?.onSkippedVideo() }
    override fun onClose() { listener?.onAdClose() }
}
