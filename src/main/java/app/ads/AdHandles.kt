/*
 * Wraps each loaded ad-SDK object in an AdViewHolder subclass tagged with its AdFormat, and turns
 * the SDK's listener callbacks into AdClientCallback values. The splash, express, dislike and
 * full-screen listeners pass callbacks straight to their handle's dispatch. The reward listener
 * posts them to an AdEventQueue instead, and RewardAdHandle closes that queue when it is released.
 * On release, the splash, banner and feed handles destroy their SDK ad, while the full-screen
 * handle does nothing.
 */
package app.ads

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import events.AdEventQueue

/** The kind of a loaded ad handle. */
enum class AdFormat { Splash, Banner, Template, Reward, FullScreen }

/** The outcome of showing a handle. */
sealed interface ShowResult {
    object Shown : ShowResult
    data class Failed(val message: String) : ShowResult
}

/** The SDK start's personalization result: the errors it listed. */
data class SdkInitResult(val errors: List<String>)

/** Lets the SDK use personal data only while personalized ads are on; the flag is read on every call. */
class PrivacyController(private val personalized: () -> Boolean) : TTCustomController() {
    override fun isCanUsePersonalRecommend(): Boolean = personalized()
}

/**
 * The splash, banner and feed handles all release by calling destroy on the wrapped SDK ad.
 */
class SplashAdHandle(adId: String, val ad: CSJSplashAd) : AdViewHolder(adId, AdFormat.Splash) {
    override fun onReleased() = ad.destroy()
}

class BannerAdHandle(adId: String, val ad: TTNativeExpressAd) : AdViewHolder(adId, AdFormat.Banner) {
    override fun onReleased() = ad.destroy()
}

/**
 * Uses the same express ad type as BannerAdHandle; only the Template format tag differs, and
 * FeedRenderListener attaches its view.
 */
class FeedAdHandle(adId: String, val ad: TTNativeExpressAd) : AdViewHolder(adId, AdFormat.Template) {
    override fun onReleased() = ad.destroy()
}

class RewardAdHandle(adId: String, val ad: TTRewardVideoAd) : AdViewHolder(adId, AdFormat.Reward) {
    /**
     * Null until something assigns it; release closes it only when it is set, through the safe
     * call.
     */
    var eventQueue: AdEventQueue? = null
    override fun onReleased() {
        eventQueue?.close()
    }
}

class FullScreenAdHandle(adId: String, val ad: TTFullScreenVideoAd) : AdViewHolder(adId, AdFormat.FullScreen) {
    /**
     * Nothing is destroyed or closed when a full-screen handle is released.
     */
    override fun onReleased() = Unit
}

class SplashListener(private val handle: SplashAdHandle) : CSJSplashAd.SplashAdListener {
    override fun onSplashAdShow(ad: CSJSplashAd) = handle.dispatch(AdClientCallback.ContactsAction)
    override fun onSplashAdClick(ad: CSJSplashAd) = handle.dispatch(AdClientCallback.ApiService)
    /**
     * Every close type ends with KeyboardUtils; a skip (closeType 1) sends ContactsHashHolder just
     * before it.
     */
    override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
        // closeType 1 is the skip button.
        if (closeType == 1) handle.dispatch(AdClientCallback.ContactsHashHolder)
        handle.dispatch(AdClientCallback.KeyboardUtils)
    }
}

open class BannerInteractionListener(private val handle: AdViewHolder) : TTNativeExpressAd.ExpressAdInteractionListener {
    override fun onAdClicked(view: View?, type: Int) = handle.dispatch(AdClientCallback.ApiService)
    override fun onAdShow(view: View?, type: Int) = handle.dispatch(AdClientCallback.ContactsAction)
    /**
     * The SDK code is kept; a null message becomes "render_fail".
     */
    override fun onRenderFail(view: View?, message: String?, code: Int) = handle.dispatch(ShowFailedResult(code, message ?: "render_fail"))
    /**
     * Banners need nothing here; FeedRenderListener overrides this to attach the rendered view.
     */
    override fun onRenderSuccess(view: View?, width: Float, height: Float) = Unit
}

/** Attaches the feed view once it has rendered. */
class FeedRenderListener(private val handle: FeedAdHandle, private val container: ViewGroup) : BannerInteractionListener(handle) {
    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        // A null view, or attachTo returning false, reports a failure with no code, for example
        // ShowFailedResult(null, "feed_view_unavailable").
        if (view == null || !handle.attachTo(view, container)) handle.dispatch(ShowFailedResult(null, "feed_view_unavailable"))
    }
}

/** A dislike choice dismisses and closes the ad. */
class DislikeListener(private val handle: AdViewHolder) : TTAdDislike.DislikeInteractionCallback {
    override fun onShow() = Unit
    /**
     * Position, value and enforce are ignored, so any choice sends AdDismissSignal and then
     * KeyboardUtils.
     */
    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        handle.dispatch(AdClientCallback.AdDismissSignal)
        handle.dispatch(AdClientCallback.KeyboardUtils)
    }
    override fun onCancel() = Unit
}

/**
 * Every event goes to queue rather than to the handle; onVideoComplete is ignored.
 */
class RewardInteractionListener(private val handle: RewardAdHandle, private val queue: AdEventQueue) : TTRewardVideoAd.RewardAdInteractionListener {
    override fun onAdShow() = queue.post(AdClientCallback.ContactsAction)
    override fun onAdVideoBarClick() = queue.post(AdClientCallback.ApiService)
    override fun onAdClose() = queue.post(AdClientCallback.KeyboardUtils)
    override fun onVideoComplete() = Unit
    /**
     * A video error is reported as a show failure with no SDK code.
     */
    override fun onVideoError() = queue.post(ShowFailedResult(null, "video_error"))
    /**
     * Only the validity flag is forwarded; rewardType and extraInfo are dropped.
     */
    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) = queue.post(SelectionInfo(isRewardValid))
    override fun onSkippedVideo() = queue.post(AdClientCallback.ContactsHashHolder)
}

/**
 * This listener has no error callback, so a full-screen ad reports no show failure through it.
 */
class FullScreenInteractionListener(private val handle: FullScreenAdHandle) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    override fun onAdShow() = handle.dispatch(AdClientCallback.ContactsAction)
    override fun onAdVideoBarClick() = handle.dispatch(AdClientCallback.ApiService)
    override fun onAdClose() = handle.dispatch(AdClientCallback.KeyboardUtils)
    override fun onVideoComplete() = Unit
    override fun onSkippedVideo() = handle.dispatch(AdClientCallback.ContactsHashHolder)
}
