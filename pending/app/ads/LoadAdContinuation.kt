/*
 * Loads one ad for an AdLoadRequest and suspends until the SDK load settles. invoke first needs an
 * initialized manager, a ready SDK, a ComponentActivity and a native loader. It then sizes and
 * fills an AdRequest by placement type and calls that type's SDK load method inside
 * suspendCancellableCoroutine, handing the continuation and manager to callback objects. A failed
 * precondition returns an AdLoadFailure with a short code and loads nothing.
 */
package app.ads

import android.util.Log
import androidx.activity.ComponentActivity
import app.adconfig.AdOptions
import app.adsdk.AdRequest
import app.adsdk.AdSdkHolder
import app.adsdk.UnknownState
import app.bridge.RewardListenerBridge
import app.callbacks.FullScreenListenerBridge
import app.errors.sanitizeErrorCode
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.math.roundToInt

class LoadAdContinuation(
    private val manager: AdLoader2,
    private val request: AdLoadRequest
) {
    suspend operator fun invoke(): AdLoadOutcome {
        val sdkReady = manager.initialized && AdSdkHolder.instance.isReady()
        // The sanitized ids feed only the debug log below; the AdRequest gets the raw placementId.
        val runtimeAppId = AdSdkUtils.sanitizeAppId(manager.sessionId)
        val placementId = AdSdkUtils.sanitizeAppId(request.placementId)
        AdSdkUtils.logDebug(
            "sdk.load runtime_app_id=$runtimeAppId placement_id=$placementId " +
                "placement=${request.placement.spec.id} init_accepted=${manager.initialized} ready=$sdkReady"
        )
        if (!sdkReady) return AdLoadFailure("sdk_not_ready")
        // A target that is gone or is not a ComponentActivity fails with invalid_activity.
        val activity = request.activityRef.target as? ComponentActivity ?: return AdLoadFailure("invalid_activity")
        // Null when the SDK has no ad manager or that manager returns no native loader.
        val loader = AdSdkHolder.instance.adManager()?.createAdNative(activity)
            ?: return AdLoadFailure("ad_loader_unavailable")
        val metrics = activity.resources.displayMetrics
        // Detail options are built only when the ImeAds tag is loggable at DEBUG; otherwise the
        // request carries null options.
        val loadError = if (Log.isLoggable("ImeAds", Log.DEBUG)) {
            AdOptions().apply { extras = hashMapOf("show_adn_load_error_detail" to true) }
        } else {
            null
        }
        val realWidth: Int
        val realHeight: Int
        val kind: Int
        // The when is exhaustive, so every branch must assign all three vals for the code to
        // compile. REWARD and INTERSTITIAL use a fixed 640 by 320 with kind 1, SPLASH uses the
        // full screen, and BLOCKED keeps 640 by 320 with kind 2.
        when (request.placement.spec.type) {
            AdPlacementType.REWARD -> {
                realWidth = 640
                realHeight = 320
                kind = 1
            }
            AdPlacementType.SPLASH -> {
                realWidth = metrics.widthPixels
                realHeight = metrics.heightPixels
                kind = 2
            }
            AdPlacementType.BANNER -> {
                // Height keeps a 16:9 ratio to the width.
                val dp = spanCount(metrics.widthPixels, metrics.density, 16F)
                // For example, dp 360 at density 2.0 gives width 720 and height 360 / 1.777… × 2 =
                // 405 pixels; a negative dp gives height 0.
                realWidth = (metrics.density * dp).roundToInt()
                realHeight = ((dp.coerceAtLeast(0F) / (16F / 9F)) * metrics.density).roundToInt()
                kind = 2
            }
            AdPlacementType.FEED -> {
                // Same sizing as BANNER, but with 15F passed to spanCount; the height still
                // divides by 16:9.
                val dp = spanCount(metrics.widthPixels, metrics.density, 15F)
                realWidth = (metrics.density * dp).roundToInt()
                realHeight = ((dp.coerceAtLeast(0F) / (16F / 9F)) * metrics.density).roundToInt()
                kind = 2
            }
            AdPlacementType.INTERSTITIAL -> {
                realWidth = 640
                realHeight = 320
                kind = 1
            }
            AdPlacementType.BLOCKED -> {
                realWidth = 640
                realHeight = 320
                kind = 2
            }
        }

        // Only placementId, width, height, kind and options vary between calls; every other field
        // is fixed.
        val adRequest = AdRequest().apply {
            this.placementId = request.placementId
            this.format = 1
            this.expressFlag = true
            this.muted = false
            this.width = realWidth
            this.height = realHeight
            this.expressWidth = 0F
            this.expressHeight = 0F
            this.mediaExtra = null
            this.userId = "defaultUser"
            this.kind = kind
            this.autoPlay = true
            this.rewardName = null
            this.rewardAmount = 0
            this.extraParams = null
            this.userData = null
            this.bidPayload = null
            this.adId = null
            this.nativeAdType = 0
            this.creativeId = null
            this.extInfo = null
            this.unknownState = UnknownState.UNKNOWN
            this.adMarkup = null
            this.loadSequence = 0
            this.options = loadError
        }

        // Each loading branch suspends until cont is resumed or cancelled. REWARD and INTERSTITIAL
        // build an AdLoadListener whose predicate, handlers and forwarder all share kind 1 or 0.
        // The other types pass an AdLoadCallback instead.
        return when (request.placement.spec.type) {
            AdPlacementType.REWARD -> suspendCancellableCoroutine<AdLoadOutcome> { cont ->
                val listener = AdLoadListener(
                    MediationReadyPredicate.REWARD_CHECK,
                    AdEventHandler(1, manager, cont),
                    AdFailureHandler(manager, cont, 1),
                    AdEventForwarder(manager, 1),
                    "null_reward_ad"
                )
                // This is registered before the load call, so a cancellation that arrives during
                // loading still reaches AdLoadCancellation with this listener.
                cont.invokeOnCancellation(AdLoadCancellation(listener, 1))
                try {
                    loader.loadRewardVideoAd(adRequest, RewardListenerBridge(listener, 6))
                } catch (error: Throwable) {
                    // A synchronous throw from the SDK goes through the listener's failure path,
                    // with no ad and the sanitized message.
                    listener.onLoadFailed(null, error.message.sanitizeErrorCode())
                }
            }
            AdPlacementType.SPLASH -> suspendCancellableCoroutine<AdLoadOutcome> { cont ->
                try {
                    // The timeout is clamped to 1..Int.MAX_VALUE before toInt, so 0 or a negative
                    // value becomes 1, and 5_000_000_000 becomes 2147483647 instead of wrapping.
                    loader.loadSplashAd(
                        adRequest,
                        AdLoadCallback(manager, cont),
                        request.timeoutMillis.coerceIn(1L, Int.MAX_VALUE.toLong()).toInt()
                    )
                } catch (error: Throwable) {
                    // A throw completes the load directly, with a null ad and the sanitized
                    // message.
                    AdLoader2.completeLoad(manager, cont, null, error.message.sanitizeErrorCode())
                }
            }
            AdPlacementType.BANNER -> suspendCancellableCoroutine<AdLoadOutcome> { cont ->
                try {
                    loader.loadBannerExpressAd(adRequest, AdLoadCallback(manager, cont))
                } catch (error: Throwable) {
                    AdLoader2.completeLoad(manager, cont, null, error.message.sanitizeErrorCode())
                }
            }
            AdPlacementType.FEED -> suspendCancellableCoroutine<AdLoadOutcome> { cont ->
                try {
                    loader.loadFeedAd(adRequest, AdLoadCallback(manager, cont))
                } catch (error: Throwable) {
                    AdLoader2.completeLoad(manager, cont, null, error.message.sanitizeErrorCode())
                }
            }
            AdPlacementType.INTERSTITIAL -> suspendCancellableCoroutine<AdLoadOutcome> { cont ->
                val listener = AdLoadListener(
                    MediationReadyPredicate.FULL_SCREEN_CHECK,
                    AdEventHandler(0, manager, cont),
                    AdFailureHandler(manager, cont, 0),
                    AdEventForwarder(manager, 0),
                    "null_full_screen_ad"
                )
                cont.invokeOnCancellation(AdLoadCancellation(listener, 0))
                try {
                    loader.loadFullScreenVideoAd(adRequest, FullScreenListenerBridge(listener, 11))
                } catch (error: Throwable) {
                    listener.onLoadFailed(null, error.message.sanitizeErrorCode())
                }
            }
            // Fails at once without calling the loader.
            AdPlacementType.BLOCKED -> AdLoadFailure("blocked_placement")
        }
    }
}
