/*
 * Routes callbacks from the Baidu mobads and com.qq.e ad SDKs to whatever loader object was passed
 * in, and uses the integer adType to choose how each callback is handled. Each handler casts
 * loader to the type its branch expects. It then either calls that loader's notify methods or
 * builds a SparseArray message and hands it to a callback's apply. Every message puts an event
 * code under key -99999987 and a second entry, Void::class.java or null, under -99999985; some add
 * extras such as a holder under 50005, a wrapped error under 50006 or reward data under 50010.
 * Load outcomes go through the loader's loadListener. In the reward and content flows, later
 * callbacks reach their listener only through a holder that an earlier load or cache callback
 * creates.
 */
package ad.gdt

import app.util.AdCallbackBase
import app.util.AdLifecycleListener
import app.util.AdVideoListener
import android.os.SystemClock
import android.util.SparseArray
import com.baidu.mobads.sdk.api.INativeVideoListener
import com.baidu.mobads.sdk.api.MobadsPermissionSettings
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import java.lang.reflect.InvocationTargetException
import loaders.ExpressLoader
import loaders.FullScreenDialogContent
import loaders.GdtInterstitialLoader
import loaders.GenericAdLoader
import loaders.Holder
import loaders.NativeAdLoader
import loaders.NativeExpressLoader
import app.speech.CollectionUtils
import util.EventBuilder
import video.AdViewController

/**
 * 广点通 -- 广告监听
 */
// adType 表示 loader 所持有对象的类型
class AdListenerAdapter(var loader: Any?, val adType: Int) :
    INativeVideoListener, ///////////////////////////百度
    UnifiedInterstitialADListener, NativeADMediaListener, NativeExpressMediaListener, //////////////// 广点通 插屏 / 媒体监听器
    RewardVideoADListener, AdCallbackBase, //////////////// 广点通 激励视频广告
    AdVideoListener,
    AdLifecycleListener,
    NativeADUnifiedListener,
    NativeADEventListener, ///////////////////////////广点通 NativeADUnifiedListener / NativeADEventListener 广告事件
    SplashADListener ///////////////////////////广点通 开屏

{
    // Leaves loader null and sets adType to 16. Because loader is a var it can be assigned later,
    // and it must be, because every handler that casts a null loader throws. No branch names 16,
    // so every call falls to each method's else case.
    constructor() : this(null, 16)

    // Ignores adType. The loader is always cast to AdViewController and given a fixed message, so
    // this overload only works with that loader type.
    override fun onError() {
        (loader as AdViewController).notifyError("baidu setNativeVideoListener onError")
    }

    // Only branches 0 and 3 act; any other adType does nothing. Both create the loader's holder if
    // it is missing, then send code 60003 with the holder under 50005. The holder is only created
    // when the loader's callback is non-null, so in that case these handlers leave adHolder null
    // and the holder-based handlers below return early.
    override fun onVideoCached() {
        when (adType) {
            0 -> {
                CollectionUtils.debug("adn onVideoCached")
                // Branch 0 requires a CandidateTextSizeContent loader; onADReceive uses the same
                // cast and creates the holder in the same way.
                val baiduContentSplashLoader = loader as CandidateTextSizeContent
                if (baiduContentSplashLoader.callback != null) {
                    if (baiduContentSplashLoader.adHolder == null) {
                        // The null check keeps one holder per loader. If onADReceive already made
                        // it, this call reuses it rather than replacing the ad it wraps.
                        baiduContentSplashLoader.adHolder = ContentObserver2(0).apply {
                            ad = baiduContentSplashLoader.interstitialAd
                        }
                    }
                    val baiduAd: SparseArray<Any?> = SparseArray<Any?>()
                    // Written with explicit put calls instead of EventBuilder.putEvent because the
                    // second entry is null here and a third entry, the holder, follows.
                    baiduAd.put(-99999987, 60003)
                    baiduAd.put(-99999985, null)
                    baiduAd.put(50005, baiduContentSplashLoader.adHolder)
                    baiduContentSplashLoader.callback!!.apply(baiduAd)
                }
            }

            3 -> {
                CollectionUtils.debug("adn onVideoCached")
                // Branch 3 mirrors branch 0 but wraps rewardVideoAd in an AdSessionHolder built
                // with 1. onADLoad fills the same adHolder field, so whichever of the two runs
                // first creates it and the other reuses it.
                val gdtContentInterstitialLoader: KeyboardTapHandler = loader as KeyboardTapHandler
                if (gdtContentInterstitialLoader.callback != null) {
                    if (gdtContentInterstitialLoader.adHolder == null) gdtContentInterstitialLoader.adHolder =
                        AdSessionHolder(1).apply { ad = gdtContentInterstitialLoader.rewardVideoAd }
                    val gdtAd: SparseArray<Any?> = SparseArray<Any?>()
                    gdtAd.put(-99999987, 60003)
                    gdtAd.put(-99999985, null)
                    gdtAd.put(50005, gdtContentInterstitialLoader.adHolder)
                    gdtContentInterstitialLoader.callback!!.apply(gdtAd)
                }
            }
        }
    }

    // Ignores adType and always casts loader to KeyboardTapHandler. The completion is dropped when
    // no holder exists yet or the holder has no callback.
    override fun onVideoComplete() {
        CollectionUtils.debug("adn onVideoComplete")
        val adSessionHolder: AdSessionHolder =
            (loader as KeyboardTapHandler).adHolder
                ?: return
        if (adSessionHolder.callback == null) return
        val messageObj: SparseArray<Any> = SparseArray<Any>()
        // Sends code 60005 to the holder's callback, not the loader's, with no extra entries.
        EventBuilder.putEvent(60005, messageObj, -99999987, -99999985, Void::class.java)
        adSessionHolder.callback!!.apply(messageObj)
    }

    // This is the express-view overload. Branch 2 reports to a ConfigFlow loader's callback; every
    // other adType goes to ExpressLoader.notifyVideoError.
    override fun onVideoError(nativeExpressADView: NativeExpressADView?, adError: AdError?) {
        when (adType) {
            2 -> {
                CollectionUtils.debug("onVideoError nativeExpressADView = $nativeExpressADView adError = $adError")
                val f: ConfigFlow = loader as ConfigFlow
                if (f.callback == null) return
                val adFail: SparseArray<Any> = SparseArray<Any>()
                adFail.put(-99999987, 60010)
                adFail.put(-99999985, Void::class.java)
                // The message uses code 60010, with Void::class.java as the second entry and the
                // wrapped adError under 50006.
                adFail.put(50006, FunctionReferenceAdapter(adError))
                f.callback!!.apply(adFail)
            }

            else -> {
                // When the SDK passes a null adError, the loader still gets an error call, with
                // code 80004 and a fixed text.
                val nativeExpressLoader = loader as ExpressLoader
                if (adError != null) nativeExpressLoader.notifyVideoError(adError.errorCode, adError.errorMsg) else nativeExpressLoader.notifyVideoError(
                    80004,
                    "aderror is null"
                )
            }
        }
    }

    // This and the other empty when blocks do nothing for any adType. Behaviour only starts once a
    // case is added to them.
    override fun onVideoInit() {
        when (adType) {
            else -> {}
        }
    }

    override fun onVideoLoading() {
        when (adType) {
            else -> {}
        }
    }

    override fun onVideoReady() {
        when (adType) {
            else -> {}
        }
    }

    // Branch 1 sends code 60019 to the DragListeners callback and returns early when that callback
    // is null. Branch 9 and every other value forward to the loader's own notifyVideoPause.
    override fun onVideoPause() {
        when (adType) {
            1 -> {
                CollectionUtils.debug("onVideoPause")
                val dragListeners: DragListeners = loader as DragListeners
                if (dragListeners.callback == null) return
                val paused: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(
                    60019,
                    paused,
                    -99999987,
                    -99999985,
                    Void::class.java
                )
                dragListeners.callback!!.apply(paused)
            }

            // Any adType other than 1 and 9, including 16 from the no-argument constructor,
            // requires a GenericAdLoader here.
            9 -> (loader as NativeExpressLoader).notifyVideoPause()
            else -> (loader as GenericAdLoader).notifyVideoPause()
        }
    }

    // Uses the same three-way split as onVideoPause. Branch 1 sends a 60010 message with the
    // wrapped error. Branch 9 and the fallback pass the SDK's code and message to
    // notifyVideoError; for example errorCode 123 becomes notifyVideoError(123, errorMsg).
    override fun onVideoError(adError: AdError?) {
        when (adType) {
            1 -> {
                CollectionUtils.debug("onVideoError adError = $adError")
                val dragListeners: DragListeners = loader as DragListeners
                if (dragListeners.callback == null) return
                val adFail: SparseArray<Any> = SparseArray<Any>()
                adFail.put(-99999987, 60010)
                adFail.put(-99999985, Void::class.java)
                adFail.put(50006, FunctionReferenceAdapter(adError))
                dragListeners.callback!!.apply(adFail)
            }

            // A null adError becomes code 80004 with the text "error is null" in both this branch
            // and the fallback.
            9 -> {
                val nativeExpressLoader = loader as NativeExpressLoader
                if (adError != null) nativeExpressLoader.notifyVideoError(adError.errorCode, adError.errorMsg)
                else nativeExpressLoader.notifyVideoError(80004, "error is null")
            }

            else -> {
                val instreamLoader = loader as GenericAdLoader
                if (adError != null) instreamLoader.notifyVideoError(adError.errorCode, adError.errorMsg)
                else instreamLoader.notifyVideoError(80004, "error is null")
            }
        }
    }

    override fun onVideoInit(nativeExpressADView: NativeExpressADView?) {
        when (adType) {
            else -> {}
        }
    }

    override fun onVideoLoading(nativeExpressADView: NativeExpressADView?) {
        when (adType) {
            else -> {}
        }
    }

    // Branch 2 reports completion as code 60005 on the ConfigFlow callback. Any other adType calls
    // ExpressLoader.notifyVideoComplete.
    override fun onVideoComplete(nativeExpressADView: NativeExpressADView?) {
        when (adType) {
            2 -> {
                CollectionUtils.debug("onVideoComplete nativeExpressADView = $nativeExpressADView")
                val f: ConfigFlow = loader as ConfigFlow
                if (f.callback == null) return
                val completed: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(60005, completed, -99999987, -99999985, Void::class.java)
                f.callback!!.apply(completed)
            }

            else -> (loader as ExpressLoader).notifyVideoComplete()
        }
    }

    // For adType 2, pause and start from an express view are not forwarded, while complete and
    // error are. Other values reach the ExpressLoader.
    override fun onVideoPause(nativeExpressADView: NativeExpressADView?) {
        when (adType) {
            2 -> {}
            else -> (loader as ExpressLoader).notifyVideoPause()
        }
    }

    override fun onVideoReady(nativeExpressADView: NativeExpressADView?, l: Long) {
        when (adType) {
            else -> {}
        }
    }

    override fun onVideoStart(nativeExpressADView: NativeExpressADView?) {
        when (adType) {
            // As with pause, branch 2 drops the start event. Only the else path notifies the
            // ExpressLoader.
            2 -> {}
            else -> (loader as ExpressLoader).notifyVideoStart()
        }
    }

    // This overload takes an AdError and ignores adType. It sends code 60001 with the wrapped
    // error to the loader's own callback rather than a holder's, so it needs no holder.
    override fun onError(myError: AdError?) {
        CollectionUtils.debug("adnOnError adError = $myError")
        val gdtContentInterstitialLoader: KeyboardTapHandler = loader as KeyboardTapHandler
        if (gdtContentInterstitialLoader.callback == null) return
        val adFail: SparseArray<Any?> = SparseArray<Any?>()
        adFail.put(-99999987, 60001)
        adFail.put(-99999985, null)
        adFail.put(50006, FunctionReferenceAdapter(myError))
        gdtContentInterstitialLoader.callback!!.apply(adFail)
    }

    // Ignores adType; the loader must be a NativeAdLoader. A null or empty list reports failure
    // 80001 through loadListener.
    override fun onADLoaded(adDataRef: List<NativeUnifiedADData?>?) {
        val nativeAdLoader: NativeAdLoader = loader as NativeAdLoader
        if (adDataRef != null && adDataRef.size > 0) {
            for (data in adDataRef) {
                if (data == null) continue
                // The new Holder receives the loader, the ad data, the loader's adConfig and its
                // callback. That same callback is also passed to notifyLoadSuccess.
                val card: Holder = Holder(nativeAdLoader, data, nativeAdLoader.adConfig, nativeAdLoader.callback)
                nativeAdLoader.loadListener.notifyLoadSuccess(card, nativeAdLoader.callback)
                // After the first non-null ad, break ends the loop. So one load reports at most
                // one success, and any further ads in the list are not used.
                break
            }
        } else {
            nativeAdLoader.loadListener.notifyLoadFailed(80001, "load list is empty")
        }
    }

    override fun onVideoCached(nativeExpressADView: NativeExpressADView?) {
        when (adType) {
            else -> {}
        }
    }

    // Branch 1 calls DragListeners.handleVideoClick instead of building a message. Branch 9 and
    // the fallback forward to the loader's notifyVideoClick.
    override fun onVideoClicked() {
        when (adType) {
            1 -> {
                CollectionUtils.debug("onVideoCompleted")
                (loader as DragListeners).handleVideoClick()
            }

            9 -> (loader as NativeExpressLoader).notifyVideoClick()
            else -> (loader as GenericAdLoader).notifyVideoClick()
        }
    }

    // Uses the same dispatch as onVideoStart and onVideoResume; only the code differs. It is 60005
    // here, 60018 for start and 60020 for resume, and each returns early when the DragListeners
    // callback is null.
    override fun onVideoCompleted() {
        when (adType) {
            1 -> {
                CollectionUtils.debug("onVideoCompleted")
                val dragListeners: DragListeners = loader as DragListeners
                if (dragListeners.callback == null) return
                val completed: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(
                    60005,
                    completed,
                    -99999987,
                    -99999985,
                    Void::class.java
                )
                dragListeners.callback!!.apply(completed)
            }

            9 -> (loader as NativeExpressLoader).notifyVideoComplete()
            else -> (loader as GenericAdLoader).notifyVideoComplete()
        }
    }

    override fun onVideoLoaded(i: Int) {
        when (adType) {
            else -> {}
        }
    }

    override fun onVideoPageClose(nativeExpressADView: NativeExpressADView?) {
        when (adType) {
            else -> {}
        }
    }

    override fun onVideoPageOpen(nativeExpressADView: NativeExpressADView?) {
        when (adType) {
            else -> {}
        }
    }

    override fun onVideoResume() {
        when (adType) {
            1 -> {
                CollectionUtils.debug("onVideoResume")
                val dragListeners: DragListeners = loader as DragListeners
                if (dragListeners.callback == null) return
                val completed: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(
                    60020,
                    completed,
                    -99999987,
                    -99999985,
                    Void::class.java
                )
                dragListeners.callback!!.apply(completed)
            }

            9 -> (loader as NativeExpressLoader).notifyVideoResume()
            else -> (loader as GenericAdLoader).notifyVideoResume()
        }
    }

    override fun onVideoStart() {
        when (adType) {
            1 -> {
                CollectionUtils.debug("onVideoStart")
                val dragListeners: DragListeners = loader as DragListeners
                if (dragListeners.callback == null) return
                val completed: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(
                    60018,
                    completed,
                    -99999987,
                    -99999985,
                    Void::class.java
                )
                dragListeners.callback!!.apply(completed)
            }

            9 -> (loader as NativeExpressLoader).notifyVideoStart()
            else -> (loader as GenericAdLoader).notifyVideoStart()
        }
    }

    override fun onVideoStop() {
        when (adType) {
            else -> {}
        }
    }

    // Status changes are not forwarded anywhere.
    override fun onADStatusChanged() {
    }

    override fun onRenderSuccess() {
        when (adType) {
            else -> {}
        }
    }

    override fun onRenderFail() {
        when (adType) {
            else -> {}
        }
    }

    // Ignores adType, like onError(), onCompletion, onPause and onResume. All of them need an
    // AdViewController loader.
    override fun onRenderingStart() {
        (loader as AdViewController).notifyRenderingStart()
    }

    // Branch 0 sends 60009 through the content holder's callback and returns early without a
    // holder. Branch 13 and the fallback send code 1008 straight to the loader's callback.
    override fun onADExposure() {
        when (adType) {
            0 -> {
                CollectionUtils.debug("onADExposure")
                val baiduContentHoloder: ContentObserver2 =
                    (loader as CandidateTextSizeContent).adHolder
                        ?: return
                if (baiduContentHoloder.callback == null) return
                val adClick: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(
                    60009,
                    adClick,
                    -99999987,
                    -99999985,
                    Void::class.java
                )
                baiduContentHoloder.callback!!.apply(adClick)
            }

            // Branch 13 checks the callback with an if instead of returning early. The effect is
            // the same: nothing is sent when it is null.
            13 -> {
                CollectionUtils.info("GdtInterstitialLoader onADExposure")
                val interstitialLoader: GdtInterstitialLoader = loader as GdtInterstitialLoader
                if (interstitialLoader.callback != null) {
                    val adClick: SparseArray<Any> = SparseArray<Any>()
                    EventBuilder.putEvent(
                        1008,
                        adClick,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    interstitialLoader.callback!!.apply(adClick)
                }
            }

            else -> {
                // Any adType other than 0 and 13 is treated as a FullScreenDialogContent loader
                // here.
                CollectionUtils.logWithTag("TMe", "GdtSplashLoader onADExposure")
                val gdtSplashLoader = loader as FullScreenDialogContent
                if (gdtSplashLoader.callback == null) return
                val adClick: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(
                    1008,
                    adClick,
                    -99999987,
                    -99999985,
                    Void::class.java
                )
                gdtSplashLoader.callback!!.apply(adClick)
            }
        }
    }

    override fun onADExpose() {
    }

    override fun onADPresent() {
    }

    // Every branch sends a click message. Branch 0 sends 60004 through the content holder.
    // Branches 12, 13 and the fallback send 1009 to the callback of a Holder, a
    // GdtInterstitialLoader or a FullScreenDialogContent loader respectively.
    override fun onADClicked() {
        when (adType) {
            0 -> {
                CollectionUtils.debug("onADClicked")
                val baiduContentHoloder: ContentObserver2 =
                    (loader as CandidateTextSizeContent).adHolder
                        ?: return
                if (baiduContentHoloder.callback == null) return
                val adClick: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(
                    60004,
                    adClick,
                    -99999987,
                    -99999985,
                    Void::class.java
                )
                baiduContentHoloder.callback!!.apply(adClick)
            }

            // Branch 12 expects loader to be a Holder, such as the one onADLoaded(List) builds for
            // native ads.
            12 -> {
                val nativeHolder: Holder = loader as Holder
                if (nativeHolder.callback != null) {
                    val onADClicked: SparseArray<Any> = SparseArray<Any>()
                    EventBuilder.putEvent(
                        1009,
                        onADClicked,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    nativeHolder.callback!!.apply(onADClicked)
                }
            }

            13 -> {
                CollectionUtils.info("GdtInterstitialLoader onADClicked")
                val interstitialLoader: GdtInterstitialLoader = loader as GdtInterstitialLoader
                if (interstitialLoader.callback != null) {
                    val onADClicked: SparseArray<Any> = SparseArray<Any>()
                    EventBuilder.putEvent(
                        1009,
                        onADClicked,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    interstitialLoader.callback!!.apply(onADClicked)
                }
            }

            else -> {
                CollectionUtils.info("GdtSplashLoader onADClicked")
                val gdtSplashLoader = loader as FullScreenDialogContent
                if (gdtSplashLoader.callback != null) {
                    val onADClicked: SparseArray<Any> = SparseArray<Any>()
                    EventBuilder.putEvent(
                        1009,
                        onADClicked,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    gdtSplashLoader.callback!!.apply(onADClicked)
                }
            }
        }
    }

    // Branch 0 sends 60006 through the content holder. Every other adType is cast to
    // GdtInterstitialLoader and sends 1014 when its callback exists.
    override fun onADClosed() {
        when (adType) {
            0 -> {
                CollectionUtils.debug("onADClose")
                val baiduContentHoloder: ContentObserver2 =
                    (loader as CandidateTextSizeContent).adHolder
                        ?: return
                if (baiduContentHoloder.callback == null) return
                val adClose: SparseArray<Any> = SparseArray<Any>()
                EventBuilder.putEvent(
                    60006,
                    adClose,
                    -99999987,
                    -99999985,
                    Void::class.java
                )
                baiduContentHoloder.callback!!.apply(adClose)
            }

            else -> {
                CollectionUtils.info("GdtInterstitialLoader onADClosed")
                val interstitialLoader: GdtInterstitialLoader = loader as GdtInterstitialLoader
                if (interstitialLoader.callback != null) {
                    val adClose: SparseArray<Any> = SparseArray<Any>()
                    EventBuilder.putEvent(
                        1014,
                        adClose,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    interstitialLoader.callback!!.apply(adClose)
                }
            }
        }
    }

    // Ignores adType, so the loader must be a Holder. Exposure is reported as 1008, the same code
    // the interstitial and fallback branches of onADExposure use.
    override fun onADExposed() {
        val gdtContentInterstitialLoader: Holder = loader as Holder
        if (gdtContentInterstitialLoader.callback == null) return
        val adShow: SparseArray<Any> = SparseArray<Any>()
        EventBuilder.putEvent(
            1008,
            adShow,
            -99999987,
            -99999985,
            Void::class.java
        )
        gdtContentInterstitialLoader.callback!!.apply(adShow)
    }

    // Ignores adType. Dismissal is reported as 1011 on the FullScreenDialogContent loader's
    // callback.
    override fun onADDismissed() {
        CollectionUtils.info("GdtSplashLoader onADDismissed")
        val gdtSplashLoader = loader as FullScreenDialogContent
        if (gdtSplashLoader.callback == null) return
        val interstitialClose: SparseArray<Any> = SparseArray<Any>()
        EventBuilder.putEvent(
            1011,
            interstitialClose,
            -99999987,
            -99999985,
            Void::class.java
        )
        gdtSplashLoader.callback!!.apply(interstitialClose)
    }

    // Countdown ticks are only logged; the remaining-time value l is not used.
    override fun onADTick(l: Long) {
        CollectionUtils.logWithTag("TMe", "GdtSplashLoader onADTick")
    }

    // Subtracts SystemClock.elapsedRealtime from expireTimestamp, so both values are read as
    // milliseconds on the same clock. For example, an expiry of 50_000 at elapsed time 49_500
    // leaves 500, which is not above 1000, so the load fails with 80001.
    override fun onADLoaded(expireTimestamp: Long) {
        CollectionUtils.info("GdtSplashLoader onADLoaded")
        val dev = expireTimestamp - SystemClock.elapsedRealtime()
        val gdtSplashLoader: FullScreenDialogContent = loader as FullScreenDialogContent

        val splashAd = gdtSplashLoader.splashAd
        val splashLoader = gdtSplashLoader.loadListener
        // The ad counts as loaded only when splashAd is present and more than one second remains
        // before expiry.
        if (splashAd != null && dev > 1000L) {
            // The listener's mode decides the price. Client bidding stores getECPM as a Double, so
            // 350 becomes 350.0 and -1 becomes 0.0. Multi-level floor stores getECPMLevel instead,
            // and in any other mode no price is set.
            if (splashLoader.isClientBidding()) {
                gdtSplashLoader.setEcpm(if (gdtSplashLoader.splashAd.getECPM() != -1) gdtSplashLoader.splashAd.getECPM()
                    .toDouble() else 0.0)
                CollectionUtils.logWithTag(
                    "TMe",
                    "GdtSplashLoader GDT_clientBidding splash 返回的 cpm价格：" + gdtSplashLoader.splashAd.getECPM()
                )
            } else if (splashLoader.isMultiLevelFloor()) {
                gdtSplashLoader.setEcpmLevel(gdtSplashLoader.splashAd.getECPMLevel())
                CollectionUtils.logWithTag(
                    "TMe",
                    "GdtSplashLoader GDT_多阶底价 splash 返回的 价格标签：" + gdtSplashLoader.splashAd.getECPMLevel()
                )
            }
            // Success is reported only after the price is set, and it passes the loader itself
            // together with its callback.
            splashLoader.notifyLoadSuccess(gdtSplashLoader, gdtSplashLoader.callback)
        } else {
            splashLoader.notifyLoadFailed(80001, "暂无广告")
        }
    }

    // Errors arriving through this callback are not handled.
    override fun onADError(myError: AdError?) {
    }

    // Branch 0 sends 60001 with the wrapped error to the loader's callback. Branches 11 and 13
    // call notifyLoadFailed with the SDK's code and message, or with 80001 when the error is null.
    // The fallback treats loader as FullScreenDialogContent.
    override fun onNoAD(myError: AdError?) {
        when (adType) {
            0 -> {
                CollectionUtils.debug("adnOnError adError = $myError")
                val gdtContentInterstitialLoader: CandidateTextSizeContent =
                    loader as CandidateTextSizeContent
                if (gdtContentInterstitialLoader.callback == null) return
                val adFail: SparseArray<Any?> = SparseArray<Any?>()
                adFail.put(-99999987, 60001)
                adFail.put(-99999985, null)
                adFail.put(50006, FunctionReferenceAdapter(myError))
                gdtContentInterstitialLoader.callback!!.apply(adFail)
            }

            11 -> {
                val baiduContentNativeAdLoader = loader as NativeAdLoader
                if (myError != null) {
                    baiduContentNativeAdLoader.loadListener.notifyLoadFailed(myError.errorCode, myError.errorMsg)
                } else {
                    baiduContentNativeAdLoader.loadListener
                        .notifyLoadFailed(80001, "error is null")
                }
            }

            13 -> {
                CollectionUtils.info("GdtInterstitialLoader onNoAD")
                val interstitialLoader = loader as GdtInterstitialLoader
                if (myError != null) interstitialLoader.loadListener.notifyLoadFailed(
                    myError.errorCode,
                    myError.errorMsg
                )
                else interstitialLoader.loadListener.notifyLoadFailed(80001, "暂无广告")
            }

            else -> {
                val gdtSplashLoader = loader as FullScreenDialogContent
                if (myError != null) {
                    CollectionUtils.info("GdtSplashLoader onNoAD err_code:" + myError.errorCode + "  msg:" + myError.errorMsg)
                    // Codes 4004 and 4005 do not fail the load. They go to the callback as event
                    // 1017 with the code under 8014 and the message under 8015. The safe call
                    // drops them when callback is null. Any other code, for example 6000, becomes
                    // notifyLoadFailed(6000, errorMsg).
                    if (myError.errorCode == 4004 || myError.errorCode == 4005) {
                        val adClick: SparseArray<Any> = SparseArray<Any>()
                        EventBuilder.putEvent(
                            1017,
                            adClick,
                            -99999987,
                            -99999985,
                            Void::class.java
                        )
                        // These extras are added after putEvent, so the message holds the event
                        // entries and both error fields.
                        adClick.put(8014, myError.errorCode)
                        adClick.put(8015, myError.errorMsg)
                        gdtSplashLoader.callback?.apply(adClick)
                    } else gdtSplashLoader.loadListener.notifyLoadFailed(myError.errorCode, myError.errorMsg)
                } else {
                    CollectionUtils.logWithTag("TMe", "GdtSplashLoader onNoAD ")
                    gdtSplashLoader.loadListener.notifyLoadFailed(80001, "暂无广告")
                }
            }
        }
    }

    // Branch 0 ignores this event. Every other adType sends 1016 to the GdtInterstitialLoader
    // callback when it exists.
    override fun onADLeftApplication() {
        when (adType) {
            0 -> {}

            else -> {
                CollectionUtils.logWithTag("TMe", "GdtInterstitialLoader onADLeftApplication")
                val interstitialLoader: GdtInterstitialLoader = loader as GdtInterstitialLoader
                if (interstitialLoader.callback != null) {
                    val onADClicked: SparseArray<Any> = SparseArray<Any>()
                    EventBuilder.putEvent(
                        1016,
                        onADClicked,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    interstitialLoader.callback!!.apply(onADClicked)
                }
            }
        }
    }

    // Ignores adType. Creates the reward loader's AdSessionHolder if it is missing and sends it
    // under 50005 with code 60000; onVideoCached later sends the same holder with 60003. Returns
    // before creating anything when the loader has no callback.
    override fun onADLoad() {
        CollectionUtils.debug("adn onADLoad")
        val gdtContentInterstitialLoader: KeyboardTapHandler = loader as KeyboardTapHandler
        if (gdtContentInterstitialLoader.callback == null) return
        if (gdtContentInterstitialLoader.adHolder == null) gdtContentInterstitialLoader.adHolder =
            AdSessionHolder(1).apply { ad = gdtContentInterstitialLoader.rewardVideoAd }
        val gdtAd: SparseArray<Any?> = SparseArray<Any?>()
        gdtAd.put(-99999987, 60000)
        gdtAd.put(-99999985, null)
        gdtAd.put(50005, gdtContentInterstitialLoader.adHolder)
        gdtContentInterstitialLoader.callback!!.apply(gdtAd)
    }

    // Branch 0 ignores this event. Every other adType sends 1015 through the GdtInterstitialLoader
    // callback.
    override fun onADOpened() {
        when (adType) {
            0 -> {}

            else -> {
                CollectionUtils.info("GdtInterstitialLoader onADOpened")
                val interstitialLoader: GdtInterstitialLoader = loader as GdtInterstitialLoader
                if (interstitialLoader.callback != null) {
                    val onADOpened: SparseArray<Any> = SparseArray<Any>()
                    EventBuilder.putEvent(
                        1015,
                        onADOpened,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    interstitialLoader.callback!!.apply(onADOpened)
                }
            }
        }
    }

    // Branch 0 creates the content holder the same way onVideoCached does and sends it with code
    // 60008. The fallback sets the interstitial's price and style and then reports success. Unlike
    // the splash path, it has no expiry check and no failure outcome.
    override fun onADReceive() {
        when (adType) {
            0 -> {
                CollectionUtils.debug("adn onADReceive")
                val baiduContentSplashLoader = loader as CandidateTextSizeContent
                if (baiduContentSplashLoader.callback != null) {
                    if (baiduContentSplashLoader.adHolder == null) {
                        baiduContentSplashLoader.adHolder = ContentObserver2(0).apply {
                            ad = baiduContentSplashLoader.interstitialAd
                        }
                    }
                    val baiduAd: SparseArray<Any?> = SparseArray<Any?>()
                    baiduAd.put(-99999987, 60008)
                    baiduAd.put(-99999985, null)
                    baiduAd.put(50005, baiduContentSplashLoader.adHolder)
                    baiduContentSplashLoader.callback!!.apply(baiduAd)
                }
            }

            else -> {
                CollectionUtils.info("GdtInterstitialLoader onADReceive")
                val interstitialLoader: GdtInterstitialLoader = loader as GdtInterstitialLoader
                val clientBidding = interstitialLoader.loadListener.isClientBidding()
                val interstitialListener = interstitialLoader.loadListener
                if (clientBidding) {
                    // The price follows the same rule as splash: getECPM as a Double, with -1
                    // mapped to 0.0, in client-bidding mode, or getECPMLevel in multi-level-floor
                    // mode.
                    interstitialLoader.setEcpm(if (interstitialLoader.interstitialAd.getECPM() != -1) interstitialLoader.interstitialAd.getECPM()
                        .toDouble() else 0.0)
                    CollectionUtils.logWithTag(
                        "TMe",
                        "GdtInterstitialLoader GDT_clientBidding 插屏 返回的 cpm价格：" + interstitialLoader.interstitialAd.getECPM()
                    )
                } else if (interstitialListener.isMultiLevelFloor()) {
                    interstitialLoader.setEcpmLevel(interstitialLoader.interstitialAd.getECPMLevel())
                    CollectionUtils.logWithTag(
                        "TMe",
                        "GdtInterstitialLoader GDT_多阶底价 插屏 返回的价格标签：" + interstitialLoader.interstitialAd.getECPMLevel()
                    )
                }
                // Style is 5 when getAdPatternType returns 2, and 3 for any other value. It is set
                // before notifyLoadSuccess, so listeners already see it.
                interstitialLoader.setAdStyle(if (interstitialLoader.interstitialAd.getAdPatternType() == 2) 5 else 3)
                interstitialListener.notifyLoadSuccess(interstitialLoader, interstitialLoader.callback)
            }
        }
    }

    // Ignores adType and needs the holder made by onADLoad or onVideoCached. Sends 60007 with the
    // SDK's reward map, which may be null, under 50010.
    override fun onReward(map: Map<String, Any>?) {
        EventBuilder.logValue("adn onReward map = ", map)
        val rewardVideo: KeyboardTapHandler = loader as KeyboardTapHandler
        val adSessionHolder: AdSessionHolder =
            rewardVideo.adHolder
                ?: return
        if (adSessionHolder.callback == null) return
        val adReward: SparseArray<Any?> = SparseArray<Any?>()
        EventBuilder.putEvent(60007, adReward, -99999987, -99999985, Void::class.java)
        adReward.put(50010, map)
        adSessionHolder.callback!!.apply(adReward)
    }


    // This and the click and show callbacks below share one pattern: cast loader to
    // KeyboardTapHandler, return when there is no holder or the holder has no callback, and send
    // one code: 60006 close, 60004 click, 60002 show.
    override fun onADClose() {
        CollectionUtils.debug("adn onADClose")
        val adSessionHolder: AdSessionHolder =
            (loader as KeyboardTapHandler).adHolder
                ?: return
        if (adSessionHolder.callback == null) return
        val adClose: SparseArray<Any> = SparseArray<Any>()
        EventBuilder.putEvent(60006, adClose, -99999987, -99999985, Void::class.java)
        adSessionHolder.callback!!.apply(adClose)
    }

    override fun onADClick() {
        CollectionUtils.debug("adn onADClick")
        val adSessionHolder: AdSessionHolder =
            (loader as KeyboardTapHandler).adHolder
                ?: return
        if (adSessionHolder.callback == null) return
        val adReward: SparseArray<Any> = SparseArray<Any>()
        EventBuilder.putEvent(60004, adReward, -99999987, -99999985, Void::class.java)
        adSessionHolder.callback!!.apply(adReward)
    }

    override fun onADShow() {
        CollectionUtils.debug("adn onADShow")
        val adSessionHolder: AdSessionHolder =
            (loader as KeyboardTapHandler).adHolder
                ?: return
        if (adSessionHolder.callback == null) return
        val adShow: SparseArray<Any> = SparseArray<Any>()
        EventBuilder.putEvent(60002, adShow, -99999987, -99999985, Void::class.java)
        adSessionHolder.callback!!.apply(adShow)
    }

    // This and the pause and resume callbacks ignore adType and forward directly to the
    // AdViewController loader.
    override fun onCompletion() {
        (loader as AdViewController).notifyCompletion()
    }

    override fun onPause() {
        (loader as AdViewController).notifyPause()
    }

    override fun onResume() {
        (loader as AdViewController).notifyResume()
    }

    /**
     * 百度 个性化广告推荐的控制（反射调用 MobadsPermissionSettings.setLimitPersonalAds）
     */
    @Throws(
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    // Looks up setLimitPersonalAds on MobadsPermissionSettings by reflection, matching a primitive
    // boolean parameter through java.lang.Boolean.TYPE. Invoking it with a null receiver requires
    // the method to be static. Failures in lookup or invocation propagate as the declared
    // exceptions; none are caught.
    fun setPersonalAdsLimited(limit: Boolean) {
        val setLimitPersonalAds = MobadsPermissionSettings::class.java
            .getMethod("setLimitPersonalAds", java.lang.Boolean.TYPE)
        setLimitPersonalAds.invoke(null, limit)
    }
}
