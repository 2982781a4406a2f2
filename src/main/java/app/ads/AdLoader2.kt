/*
 * Loads and shows ads through TTAdSdk. SDK start-up and the privacy switch go through
 * SdkInitializer, which gets its config from buildConfig. load waits inside
 * suspendCancellableCoroutine for an SDK listener to call onAdLoaded or onLoadFailed. Each loaded
 * ad is wrapped in an AdViewHolder subclass with an id such as "ad-1", recorded in adIdToHolder
 * and returned as LoadedState. show then picks a per-format path that wires the SDK listeners to
 * the handle and attaches its view, and releaseHandle removes the map entry and releases the
 * handle on the sdk dispatcher.
 */
package app.ads

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.ggdfwl.imezmsrf.R
import dispatch.AppDispatchers
import events.AdEventQueue
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import app.config2.AdType
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.MediationConfig
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import kotlin.math.roundToInt
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import sdk.SdkInitializer
import util.AdMessages

/**
 * 开屏等广告的加载端：管理 SDK 初始化、广告句柄与展示。
 */
class PangleAdLoader(context: Context, val dispatchers: AppDispatchers) {
    /**
     * Holds the application context rather than an activity; buildConfig reads the app name from
     * it.
     */
    val appContext: Context = context.applicationContext
    /**
     * With SupervisorJob, a failing child such as a release job or an event queue job does not
     * cancel the others; children run on the io dispatcher unless they name another.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.io)
    /**
     * The counter is incremented before use, so ids start at "ad-1" and never repeat within one
     * loader.
     */
    val idCounter = AtomicLong()
    /**
     * Each handle passed to onAdLoaded is kept here under its adId until releaseHandle removes it.
     */
    val adIdToHolder = ConcurrentHashMap<String, AdViewHolder>()

    /**
     * The lambda given to privacyController reads this field when it is called, so later writes
     * from applyGroMorePrivacy are seen without rebuilding the controller.
     */
    @Volatile
    var personalizedAdsEnabled = true

    /**
     * True only when the most recent initialize call returned an empty error set.
     */
    @Volatile
    var initializedWithoutErrors = false

    /**
     * While this is false, load returns "sdk_not_ready" even if TTAdSdk itself reports ready.
     */
    @Volatile
    var started = false

    @Volatile
    var startError: String? = null

    /** Set once the privacy switch has been handed to the SDK. */
    @Volatile
    var privacyApplied = false

    /** The app id the SDK was started with; it can start only once per process. */
    @Volatile
    var initializedAppId: String? = null

    /**
     * If this is set before buildConfig runs, it becomes the local config of a MediationConfig; if
     * it is null, the builder is given a null mediation config.
     */
    var localMediationConfig: JSONObject? = null

    val privacyController = PrivacyController { personalizedAdsEnabled }

    /**
     * SdkInitializer receives the privacy hook and a config factory, and buildConfig is called
     * with whatever app id the initializer passes.
     */
    val initializer = SdkInitializer(
        dispatchers,
        ::applyGroMorePrivacy,
        { appId: String -> buildConfig(appId) },
    )

    /**
     * SdkInitializer calls this hook; it stores the switch for the privacy controller and records
     * that the switch has been applied.
     */
    private fun applyGroMorePrivacy(enabled: Boolean) {
        personalizedAdsEnabled = enabled
        privacyApplied = true
    }

    /** 启动超时（8s）时返回 `start_timeout` 失败。 */
    private suspend fun awaitStart(): StartResult =
        try {
            // initializer.awaitStarted supplies the result. Only the TimeoutCancellationException
            // from withTimeout is turned into a Failed value; other exceptions propagate.
            withTimeout(8000L) { initializer.awaitStarted() }
        } catch (e: TimeoutCancellationException) {
            Failed("start_timeout")
        }

    /**
     * SDK load listeners call this. The handle goes into adIdToHolder before the caller is
     * resumed, so it is registered by the time the caller receives LoadedState.
     */
    private fun onAdLoaded(continuation: CancellableContinuation<AdLoadOutcome>, handle: AdViewHolder) {
        adIdToHolder[handle.adId] = handle
        // If the caller was cancelled before the value is delivered, the onCancellation lambda
        // releases the handle, which also removes it from adIdToHolder.
        val result = runCatching {
            continuation.resume(LoadedState(handle)) { _: Throwable -> releaseHandle(handle) }
        }
        // resume throws when the continuation has already been resumed, for example by a second
        // SDK callback. The extra handle is then released instead of being left in the map.
        if (result.isFailure) {
            releaseHandle(handle)
        }
    }

    /**
     * Per-network details are logged only when the ImeAds tag is loggable at DEBUG. The caller is
     * resumed with FailedWithCode either way.
     */
    private fun onLoadFailed(continuation: CancellableContinuation<AdLoadOutcome>, code: Int?, message: String?) {
        if (Log.isLoggable("ImeAds", Log.DEBUG)) {
            var lines: List<String> = emptyList()
            // 20005：聚合加载失败，消息体内带各 ADN 的错误明细
            if (code == 20005 && message != null && !message.isBlank() && message.length <= 65536) {
                // A blank message or one longer than 65536 characters is not parsed. The body may
                // be JSON text or a JSON string that holds JSON text, so a string primitive is
                // parsed a second time. Any parse failure leaves null, and nothing is logged.
                var element: JsonElement? = runCatching { Json.parseToJsonElement(message) }.getOrNull()
                if (element is JsonPrimitive && element.isString) {
                    val content = element.content
                    element = runCatching { Json.parseToJsonElement(content) }.getOrNull()
                }
                // An array contributes at most its first 32 entries and a single object counts as
                // one entry; any other element logs nothing.
                val entries: List<JsonElement>? = when (element) {
                    is JsonArray -> element.take(32)
                    is JsonObject -> listOf(element)
                    else -> null
                }
                if (entries != null) {
                    lines = entries.mapNotNull { entry ->
                        val obj = entry as? JsonObject ?: return@mapNotNull null
                        // An entry is kept only if adn_name is a string that is in
                        // AdSdkUtils.sdkNames after trim and lowercase with Locale.ROOT (" Abc "
                        // is checked as "abc") and error_code is an integer. Repeated lines are
                        // dropped by distinct.
                        val adnName = (obj["adn_name"] as? JsonPrimitive)
                            ?.takeIf { it.isString }
                            ?.contentOrNull
                            ?.trim()
                            ?.lowercase(Locale.ROOT)
                            ?.takeIf { it in AdSdkUtils.sdkNames }
                            ?: return@mapNotNull null
                        val errorCode = (obj["error_code"] as? JsonPrimitive)?.intOrNull
                            ?: return@mapNotNull null
                        "adn_load_fail adn=$adnName code=$errorCode"
                    }.distinct()
                }
            }
            for (line in lines) {
                AdSdkUtils.logDebug(line)
            }
        }
        // The raw message is used only for the debug log. The result carries the sanitized
        // message, and only code NO_FILL is classed as ErrorKind.NoFill.
        val safeMessage = AdMessages.sanitize(message)
        resumeQuietly(continuation, FailedWithCode(code, safeMessage, if (code == NO_FILL) ErrorKind.NoFill else ErrorKind.Error))
    }

    private fun nextAdId(): String = "ad-${idCounter.incrementAndGet()}"

    /**
     * The callback is installed before the listeners, so events fired while attaching reach it.
     * The method fails with container_required, with banner_view_unavailable when the SDK gives no
     * view, or with released_handle when the handle was released first.
     */
    private fun showBanner(
        handle: BannerAdHandle,
        activity: ComponentActivity,
        container: ViewGroup?,
        callback: (PangleAdCallback) -> Unit,
    ): ShowResult {
        if (container == null) {
            return ShowResult.Failed("container_required")
        }
        handle.onEvent = callback
        handle.ad.setExpressInteractionListener(BannerInteractionListener(handle))
        handle.ad.setDislikeCallback(activity, DislikeListener(handle))
        val expressAdView = handle.ad.expressAdView ?: return ShowResult.Failed("banner_view_unavailable")
        if (handle.attachTo(expressAdView, container)) {
            return ShowResult.Shown
        }
        return ShowResult.Failed("released_handle")
    }

    /**
     * Unlike banner, this returns Shown as soon as render is requested. The container goes to
     * FeedRenderListener, so the result of rendering arrives later through that listener.
     */
    private fun showFeed(
        handle: FeedAdHandle,
        activity: ComponentActivity,
        container: ViewGroup?,
        callback: (PangleAdCallback) -> Unit,
    ): ShowResult {
        if (container == null) {
            return ShowResult.Failed("container_required")
        }
        handle.onEvent = callback
        handle.ad.setDislikeCallback(activity, DislikeListener(handle))
        handle.ad.setExpressRenderListener(FeedRenderListener(handle, container))
        handle.ad.render()
        return ShowResult.Shown
    }

    /**
     * The handle is shown only when the mediation manager exists and reports isReady. Otherwise
     * the handle is left untouched and reward_not_ready is returned.
     */
    private fun showReward(
        handle: RewardAdHandle,
        activity: ComponentActivity,
        callback: (PangleAdCallback) -> Unit,
    ): ShowResult {
        val mediationManager = handle.ad.mediationManager
        if (mediationManager != null && mediationManager.isReady) {
            handle.onEvent = callback
            // Reward interaction events pass through an AdEventQueue on scope, which hands them to
            // handle.dispatch; dispatch drops them once the handle is released.
            val eventQueue = AdEventQueue(scope, handle::dispatch)
            handle.eventQueue = eventQueue
            handle.ad.setRewardAdInteractionListener(RewardInteractionListener(handle, eventQueue))
            handle.ad.showRewardVideoAd(activity)
            return ShowResult.Shown
        }
        return ShowResult.Failed("reward_not_ready")
    }

    /**
     * Same checks and order as showBanner, using the splash listener and splashView. No activity
     * is needed here because no dislike callback is set.
     */
    private fun showSplash(
        handle: SplashAdHandle,
        container: ViewGroup?,
        callback: (PangleAdCallback) -> Unit,
    ): ShowResult {
        if (container == null) {
            return ShowResult.Failed("container_required")
        }
        handle.onEvent = callback
        handle.ad.setSplashAdListener(SplashListener(handle))
        val splashView = handle.ad.splashView ?: return ShowResult.Failed("splash_view_unavailable")
        if (handle.attachTo(splashView, container)) {
            return ShowResult.Shown
        }
        return ShowResult.Failed("released_handle")
    }

    /**
     * Used for results that need no cleanup. A second resume throws, runCatching swallows it, and
     * the onCancellation lambda does nothing.
     */
    private fun <T> resumeQuietly(continuation: CancellableContinuation<T>, value: T) {
        runCatching {
            continuation.resume(value) { _: Throwable -> }
        }
    }

    /**
     * Runs on the initializer's io dispatcher and records whether the result had no errors.
     * loadConfig applies the same check to decide what it reports.
     */
    suspend fun initialize(personalized: Boolean): SdkInitResult {
        val result = withContext(initializer.dispatchers.io) { initializer.initialize(personalized) }
        initializedWithoutErrors = result.errors.isEmpty()
        return result
    }

    fun buildConfig(appId: String): TTAdConfig {
        // Taken when the config is built and passed to the SDK in the data map under csj_b_st_ts.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val appName = appContext.getString(R.string.app_name)
        val config = localMediationConfig
        val mediationConfig: MediationConfig? = if (config != null) {
            MediationConfig().also { it.localConfig = config }
        } else {
            null
        }
        val extra = HashMap<String, Any>()
        extra["csj_b_st_ts"] = elapsedRealtime
        // Only the app id, the privacy controller and the optional mediation config vary; every
        // other builder setting is fixed.
        return TTAdConfig.Builder()
            .appId(appId)
            .appName(appName)
            .debug(true)
            .customController(privacyController)
            .themeStatus(2)
            .supportMultiProcess(true)
            .setMediationConfig(mediationConfig)
            .data(extra)
            .build()
    }

    /**
     * A second call does nothing further, because AdViewHolder.release acts only once. remove(key,
     * value) drops the entry only while it still maps to this exact handle.
     */
    fun releaseHandle(handle: AdViewHolder) {
        // Releasing detaches the ad's view, so it runs on the SDK's (main) dispatcher.
        scope.launch(dispatchers.sdk) {
            adIdToHolder.remove(handle.adId, handle)
            handle.release()
        }
    }

    /**
     * Waits up to 8 s for the SDK to start. A Failed start becomes FailedWithMessage with its
     * message, such as "start_timeout"; any other result becomes ConfigLoaded.
     */
    internal suspend fun loadWithTimeout(): LoadOutcome = when (val result = awaitStart()) {
        is Failed -> FailedWithMessage(result.message)
        else -> ConfigLoaded
    }

    /** Hands the personalization switch to the SDK; an error leaves GroMore out of sync. */
    suspend fun loadConfig(enabled: Boolean): PersonalizationApplyResult =
        PersonalizationApplyResult(if (initialize(enabled).errors.isEmpty()) emptySet() else setOf(ImageComposables.GROMORE))

    /** Loads one ad for the request's placement; the size follows the placement's format. */
    suspend fun load(request: PangleAdLoadRequest): AdLoadOutcome {
        // Needs both the loader's started flag and TTAdSdk.isSdkReady. The target must be a
        // ComponentActivity because the ad native is created from it.
        if (!started || !TTAdSdk.isSdkReady()) return FailedWithCode("sdk_not_ready")
        val activity = request.target.activity as? ComponentActivity ?: return FailedWithCode("invalid_activity")
        val native = TTAdSdk.getAdManager().createAdNative(activity)
        val metrics = activity.resources.displayMetrics
        val type = request.placement.key.type
        // Reward and full-screen requests use a fixed width of 640; every other type uses the
        // display width in pixels.
        val width = if (type == AdType.REWARD || type == AdType.FULL_SCREEN) 640 else metrics.widthPixels
        // Banner and feed keep 16:9.
        val height = when (type) {
            AdType.SPLASH -> metrics.heightPixels
            // The height is the width divided by 16/9. For example, a width of 1080 gives 607.5,
            // which roundToInt turns into 608. Reward, full screen and blocked fall to the fixed
            // height of 320.
            AdType.BANNER_EXPRESS, AdType.TEMPLATE_FEED -> (width / (16F / 9F)).roundToInt()
            else -> 320
        }
        val slot = AdSlot.Builder().setCodeId(request.placementId).setImageAcceptedSize(width, height).build()
        // The caller stays suspended until a listener below calls onAdLoaded or onLoadFailed.
        // BLOCKED is the exception and resumes at once without any request.
        return suspendCancellableCoroutine { cont ->
            val express = object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    // An empty list is reported like an SDK no-fill, so callers see
                    // ErrorKind.NoFill. Ads after the first are ignored.
                    val ad = ads.firstOrNull() ?: return onLoadFailed(cont, NO_FILL, "no_fill")
                    onAdLoaded(cont, if (type == AdType.BANNER_EXPRESS) BannerAdHandle(nextAdId(), ad) else FeedAdHandle(nextAdId(), ad))
                }

                override fun onError(code: Int, message: String?) = onLoadFailed(cont, code, message)
            }
            when (type) {
                AdType.SPLASH -> native.loadSplashAd(slot, object : TTAdNative.CSJSplashAdListener {
                    override fun onSplashLoadSuccess(ad: CSJSplashAd) = onAdLoaded(cont, SplashAdHandle(nextAdId(), ad))
                    override fun onSplashLoadFail(code: Int, message: String?) = onLoadFailed(cont, code, message)
                }, request.timeoutMillis.coerceIn(1L, Int.MAX_VALUE.toLong()).toInt())
                AdType.BANNER_EXPRESS -> native.loadBannerExpressAd(slot, express)
                AdType.TEMPLATE_FEED -> native.loadNativeExpressAd(slot, express)
                AdType.REWARD -> native.loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
                    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) = onAdLoaded(cont, RewardAdHandle(nextAdId(), ad))
                    override fun onError(code: Int, message: String?) = onLoadFailed(cont, code, message)
                })
                AdType.FULL_SCREEN -> native.loadFullScreenVideoAd(slot, object : TTAdNative.FullScreenVideoAdListener {
                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) = onAdLoaded(cont, FullScreenAdHandle(nextAdId(), ad))
                    override fun onError(code: Int, message: String?) = onLoadFailed(cont, code, message)
                })
                // A blocked placement never reaches the SDK.
                AdType.BLOCKED -> resumeQuietly(cont, FailedWithCode("blocked_placement"))
            }
        }
    }

    /** Shows a loaded handle; its callbacks go to [callback] until it is released. */
    fun show(
        handle: AdViewHolder,
        activity: ComponentActivity,
        container: ViewGroup?,
        callback: (PangleAdCallback) -> Unit,
    ): ShowResult = when (handle) {
        is SplashAdHandle -> showSplash(handle, container, callback)
        is BannerAdHandle -> showBanner(handle, activity, container, callback)
        is FeedAdHandle -> showFeed(handle, activity, container, callback)
        is RewardAdHandle -> showReward(handle, activity, callback)
        is FullScreenAdHandle -> {
            // Full-screen video has no container or readiness check. The callback and listener are
            // set, and Shown is returned as soon as the show call is made.
            handle.onEvent = callback
            handle.ad.setFullScreenVideoAdInteractionListener(FullScreenInteractionListener(handle))
            handle.ad.showFullScreenVideoAd(activity)
            ShowResult.Shown
        }
        else -> ShowResult.Failed("unsupported_handle")
    }

    companion object {
        val CODE_PATTERN = Regex("5[0-9]{6}")

        /** The SDK's no-fill error code. */
        const val NO_FILL = 20001
    }
}
