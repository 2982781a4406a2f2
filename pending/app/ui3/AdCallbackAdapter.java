/*
 * Turns callbacks from many ad SDK listener interfaces into calls on one target object, `holder`,
 * whose class depends on the int `adType` fixed at construction. Most callbacks build a
 * SparseArray event with a numeric code and pass it to a callback on that holder. Others call a
 * bridge, loader or PlayerControl method directly. Load callbacks (`onADReceive`, both
 * `onADLoaded` overloads) create and store the holder object that later click, exposure, open and
 * close callbacks read, so those later events reach no one until a load has arrived. For
 * DefaultAdSlot targets, a shared `done` flag lets only the first of success or failure be
 * reported. The class also implements the Result interface with fixed failure values.
 */
package app.ui3;

import android.util.SparseArray;

import com.baidu.mobads.sdk.api.IFeedPortraitListener;
import com.bykv.vk.openvk.api.proto.Result;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.dfa.GDTAppDialogClickListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.listeners.ADRewardListener;
import com.qq.e.comm.util.AdError;

import app.util.AdClickListener;
import app.util.AdExposureListener;
import app.util.AdStateListener;
import bridge.NativeAdBridge;
import ad.gdt.AdErrorHolder;
import ad.gdt.BannerHolder;
import ad.gdt.BannerSlot;
import ad.gdt.InterstitialHolder;
import ad.gdt.InterstitialSlot;
import ad.gdt.NativeAdHolder;
import gdt.NativeItemBridge;
import ad.gdt.NativeListHolder;
import ad.gdt.NativeListItem;
import ad.gdt.SplashHolder;
import ad.gdt.SplashSlot;
import ad.gdt.VideoHolder;
import gdtmediation.AdRequestState;
import gdtmediation.ButtonSlot;
import gdtmediation.DefaultAdSlot;
import gdtmediation.FullVideoSlot;
import gdtmediation.GenericAdLoader;
import gdtmediation.NativeExpressLoader;
import gdtmediation.NativeExpressSlot;
import gdtmediation.RewardVideoSlot;
import listener.AdEventListener;
import logging.AdLog;
import player.PlayerControl;
import util.EventArrays;
import app.valueset.SparseValueSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one ad kind. In each switch, `adType` decides which class `holder` is cast
 * to, so `holder` must be an instance of the class the matching branch expects, or a
 * ClassCastException is thrown. Callbacks with no switch cast `holder` to a single class whatever
 * `adType` is, so an instance can only take those callbacks when its holder is of that class.
 */
public final class AdCallbackAdapter
        implements UnifiedBannerADListener,
        NativeADMediaListener,
        NativeADUnifiedListener,
        NativeADEventListener,
        ADRewardListener,
        UnifiedInterstitialADListener,
        SplashADListener,
        AdEventListener,
        AdStateListener,
        AdClickListener,
        AdExposureListener,
        NativeExpressMediaListener,
        UnifiedInterstitialMediaListener,
        GDTAppDialogClickListener,
        RewardVideoADListener,
        IFeedPortraitListener,
        com.bykv.vk.openvk.api.proto.Result {
    /**
     * 回调类型，决定 holder 的具体类型
     */
    public final int adType;
    /**
     * 回调转发的目标对象
     */
    public Object holder;

    /**
     * Leaves `holder` null and sets `adType` to 25, which no switch names, so every switch takes
     * its default branch or does nothing. `holder` must be assigned before any callback that
     * dereferences it.
     */
    public AdCallbackAdapter() {
        adType = 25;
    }

    /**
     * `type` should be one of the values the switches below test. An unrecognised value sends
     * every switch to its default branch, or to no branch where a switch has no default.
     */
    public AdCallbackAdapter(Object holder, int type) {
        this.adType = type;
        this.holder = holder;
    }

    /**
     * 是否初始化成功
     */
    @Override
    public boolean isSuccess() {
        // Both branches return false, so `isSuccess` reports failure for every `adType`.
        switch (adType) {
            case 23:
                return false;
            default:
                return false;
        }
    }

    /**
     * 失败返回码
     */
    @Override
    public int code() {
        // Both branches return 80000, so the code is the same for every `adType`.
        switch (adType) {
            case 23:
                return 80000;
            default:
                return 80000;
        }
    }

    /**
     * 失败返回消息
     */
    @Override
    public String message() {
        // Only `adType` 23 gets the first message. Every other value, including 25 from the no-arg
        // constructor, gets the second.
        switch (adType) {
            case 23:
                return "baidu init fail";
            default:
                return "gdt init fail";
        }
    }

    /**
     * 返回参数
     */
    @Override
    public ValueSet values() {
        // Both branches cast `holder` to SparseValueSet, so `holder` must be one when `values` is
        // called. A null holder, as left by the no-arg constructor, returns null.
        switch (adType) {
            case 23:
                return (SparseValueSet) holder;
            default:
                return (SparseValueSet) holder;
        }
    }

    private void onAdLoadError(AdError adError) {
    }

    private void onAdShowError(AdError adError) {
    }

    private void onAdCacheError(AdError adError) {
    }

    private void onAdRenderError(AdError adError) {
    }

    private void onAdCacheSuccess() {
    }

    private void onAdRenderStart() {
    }

    private void onAdRenderEnd() {
    }

    private void onAdSkipped() {
    }

    private void onAdReady() {
    }

    private void onAdDownloadStart() {
    }

    private void onAdPlayError(AdError adError) {
    }

    private void onAdDownloadFinish() {
    }

    private void onAdInstalled() {
    }

    private void onAdProgress(int progress) {
    }

    private void onAdPaused() {
    }

    private void onAdResumed() {
    }

    private void onAdStopped() {
    }

    private void onAdReplay() {
    }

    private void onAdMuted() {
    }

    private void onAdUnmuted() {
    }

    private void onAdExpanded() {
    }

    private void onAdCollapsed() {
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        // This overload has no switch, so `holder` is treated as a SplashSlot whatever `adType`
        // is.
        AdLog.debug("onADLoaded expireTimestamp = " + expireTimestamp);
        final SplashSlot splashSlot = (SplashSlot) holder;
        // Without a callback on the slot, nothing happens: no SplashHolder is made, so later
        // splash clicks, exposures and dismissals for this slot find no holder and send nothing.
        if (splashSlot.callback != null) {
            // The SplashHolder is created once and reused on later loads. It keeps the SDK splash
            // ad and a back-link to this slot, so downstream code can reach both from the object
            // sent under 50005.
            if (splashSlot.holder == null) {
                SplashHolder splashHolder = new SplashHolder(1);
                splashHolder.splashAd = splashSlot.splashAd;
                splashHolder.slot = splashSlot;
                splashSlot.holder = splashHolder;
            }
            // Key -99999987 gets 60000 and -99999985 gets null, the same two keys that are passed
            // to `EventArrays.putEvent` elsewhere. 50005 carries the holder and 50012 the SDK's
            // expiry timestamp.
            SparseArray event = new SparseArray<>();
            event.put(-99999987, 60000);
            event.put(-99999985, null);
            event.put(50005, splashSlot.holder);
            event.put(50012, expireTimestamp);
            splashSlot.callback.apply(event);
        }
    }

    @Override
    public void onVideoCached() {
        // `adType` 6 ignores the cache notice. Every other type casts to RewardVideoSlot and
        // forwards through its loader bridge with the slot's event callback.
        switch (adType) {
            case 6:
                break;
            default://激励视频广告缓存成功
                final RewardVideoSlot rewardSlot = (RewardVideoSlot) holder;
                rewardSlot.loaderBridge.notifyVideoCached(rewardSlot.eventCallback);
                break;
        }

    }

    @Override
    public void onVideoComplete() {
        // `adType` 19 casts to FullVideoSlot and emits 1026. Any other type casts to
        // RewardVideoSlot and emits 8118. Both send nothing when no callback is set.
        switch (adType) {
            case 19:
                AdLog.info("GdtFullVideoLoader onVideoComplete");
                final FullVideoSlot biz = (FullVideoSlot) holder;
                if (biz.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(1026, event, -99999987, -99999985, Void.class);
                    biz.callback.apply(event);
                }
                break;
            default:
                final RewardVideoSlot rewardSlot = (RewardVideoSlot) holder;
                if (rewardSlot.eventCallback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(8118, event, -99999987, -99999985, Void.class);
                    rewardSlot.eventCallback.apply(event);
                }
                break;
        }
    }

    @Override
    public void onVideoLoaded(int i) {
        // Only logs, and only for types other than 2.
        switch (adType) {
            case 2:
                break;
            default: //视频素材加载完成，即视频素材下载完成（progress == 100）时回调本方法。
                AdLog.logTagged("GdtBanner-gdtNativeAd", "onVideoLoaded: ");
                break;

        }
    }

    @Override
    public void onVideoInit() {
        // Only `adType` 18 logs. There is no default branch, so other types do nothing.
        switch (adType) {
            case 2:
                break;
            case 18: //视频初始化
                AdLog.logTagged("GdtBanner-gdtNativeAd", "onVideoInit: ");
                break;


        }
    }

    @Override
    public void onVideoStart() {

        // Type 2 forwards the start to the VideoHolder callback as event 60018, type 18 only logs,
        // and any other type does nothing.
        switch (adType) {
            case 2:

                AdLog.debug("onVideoStart");
                final VideoHolder videoHolder = (VideoHolder) holder;
                if (videoHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60018, event, -99999987, -99999985, Void.class);
                    videoHolder.callback.apply(event);
                }
                break;

            case 18:
                AdLog.logTagged("GdtBanner-gdtNativeAd", "onVideoStart");
                break;


        }

    }

    @Override
    public void onVideoResume() {
        // Only type 2 acts, emitting 60020 to the VideoHolder callback when one is set.
        switch (adType) {
            case 2:
                AdLog.debug("onVideoResume");
                final VideoHolder videoHolder = (VideoHolder) holder;
                if (videoHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60020, event, -99999987, -99999985, Void.class);
                    videoHolder.callback.apply(event);
                }
                break;

        }
    }

    @Override
    public void onVideoPause() {
        // Only type 2 acts, emitting 60019 to the VideoHolder callback when one is set.
        switch (adType) {
            case 2:
                AdLog.debug("onVideoPause");
                final VideoHolder videoHolder = (VideoHolder) holder;
                if (videoHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60019, event, -99999987, -99999985, Void.class);
                    videoHolder.callback.apply(event);
                }

                break;

        }
    }

    @Override
    public void onVideoStop() {
        // Type 2 ignores the stop. All other types only log it.
        switch (adType) {
            case 2:
                break;

            default:
                AdLog.logTagged("GdtBanner-gdtNativeAd", "onVideoStop");

                break;


        }
    }

    @Override
    public void onVideoClicked() {
        // For type 2, the click is handed to `VideoHolder.dispatchClick` instead of being built
        // into an event here. Other types only log.
        switch (adType) {
            case 2:
                AdLog.debug("onVideoCompleted");
                final VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.dispatchClick();
                break;
            default:
                AdLog.logTagged("GdtBanner-gdtNativeAd", "onVideoClicked");

                break;


        }
    }

    @Override
    public void onVideoCompleted() {
        // Only type 2 acts, emitting 60005 to the VideoHolder callback when one is set.
        switch (adType) {
            case 2:
                AdLog.debug("onVideoCompleted");
                final VideoHolder videoHolder = (VideoHolder) holder;
                if (videoHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60005, event, -99999987, -99999985, Void.class);
                    videoHolder.callback.apply(event);

                }
                break;

        }
    }

    @Override
    public void onVideoError(AdError adError) {
        // Type 2 passes `adError` to AdErrorHolder as is, with no null check, and sends it under
        // 50006 with code 60010. Type 18 ignores the error. All other types go to FullVideoSlot.
        switch (adType) {
            case 2:
                AdLog.debug("onVideoError adError = " + adError);
                final VideoHolder videoHolder = (VideoHolder) holder;
                if (videoHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    event.put(-99999987, 60010);
                    event.put(-99999985, Void.class);

                    AdErrorHolder errorHolder = new AdErrorHolder(adError);
                    event.put(50006, errorHolder);
                    videoHolder.callback.apply(event);

                }
                break;
            case 18://	广告播放错误回调 adError: 广告播放失败错误对象
                break;
            default:
                AdLog.info("GdtFullVideoLoader onVideoError");
                FullVideoSlot biz = (FullVideoSlot) holder;
                // Unlike the type-2 branch, this branch sends nothing when `adError` is null,
                // because it reads the message into 8015 and the code into 8014.
                if (biz.callback != null && adError != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(1021, event, -99999987, -99999985, Void.class);
                    event.put(8015, adError.getErrorMsg());
                    event.put(8014, adError.getErrorCode());
                    biz.callback.apply(event);
                }
                break;
        }

    }

    @Override
    public void onVideoPageClose() {
    }

    @Override
    public void onVideoPageOpen() {
    }

    @Override
    public void pauseBtnClick() {

    }

    /**
     * The five play callbacks have no `adType` check. `holder` must be a PlayerControl, and each
     * SDK callback maps to one notify call.
     */
    @Override
    public void playRenderingStart() {
        ((PlayerControl) holder).notifyRenderingStart();
    }

    @Override
    public void playPause() {
        ((PlayerControl) holder).notifyPause();
    }

    @Override
    public void playResume() {
        ((PlayerControl) holder).notifyResume();
    }

    @Override
    public void playCompletion() {
        // 播放完成
        ((PlayerControl) holder).notifyCompletion();
    }

    /**
     * The SDK callback carries no error object, so a fixed message is passed to `notifyError`.
     */
    @Override
    public void playError() {

        // 播放错误（失败）
        ((PlayerControl) holder).notifyError("error is null");
    }

    @Override
    public void onButtonClick(int index) {
        // `holder` must be a ButtonSlot. The index is forwarded as given under key 8095 with event
        // 8212, and only when both the adapter and its callback exist.
        ButtonSlot btnSlot = ((ButtonSlot) holder);
        if (btnSlot.adapter != null && btnSlot.adapter.getCallback() != null) {
            SparseArray event = new SparseArray<>();
            EventArrays.putEvent(8212, event, -99999987, -99999985, Void.class);
            event.put(8095, index);
            btnSlot.adapter.getCallback().apply(event);
        }

    }

    @Override
    public void onADReceive() {
        // Each branch makes or refreshes the holder that later click, exposure and close callbacks
        // read for this slot. For banner and interstitial types, this has to happen before those
        // events for them to be delivered.
        switch (adType) {
            case 1:
                AdLog.debug("onADReceive");
                final BannerSlot bannerSlot = (BannerSlot) holder;
                if (bannerSlot.callback != null) {
                    // A new BannerHolder replaces any earlier one on each receive while
                    // `bannerView` is set. If `bannerView` is null, the slot's current holder,
                    // possibly null, is sent under 50005.
                    if (bannerSlot.bannerView != null) {
                        BannerHolder bannerHolder = new BannerHolder(0);
                        bannerHolder.bannerView = bannerSlot.bannerView;
                        bannerSlot.holder = bannerHolder;
                    }
                    SparseArray event = new SparseArray<>();
                    event.put(-99999987, 60008);
                    event.put(-99999985, null);
                    event.put(50005, bannerSlot.holder);
                    bannerSlot.callback.apply(event);
                }
                break;

            case 6:
                AdLog.debug("adn onADReceive");
                final InterstitialSlot slot = (InterstitialSlot) holder;
                if (slot.callback != null) {
                    // Created only on the first receive. A later receive reuses the same
                    // InterstitialHolder and ad reference.
                    if (slot.holder == null) {
                        InterstitialHolder interstitialHolder = new InterstitialHolder(1);
                        interstitialHolder.interstitialAd = slot.interstitialAd;
                        slot.holder = interstitialHolder;
                    }
                    SparseArray event = new SparseArray<>();
                    event.put(-99999987, 60008);
                    event.put(-99999985, null);
                    event.put(50005, slot.holder);
                    slot.callback.apply(event);
                }
                break;

            default:
                DefaultAdSlot defaultAdSlot = (DefaultAdSlot) holder;

                // `done` is shared with the default branch of `onNoAD`, so whichever of success or
                // failure arrives first is the only outcome passed to the loader bridge. A second
                // receive is ignored.
                if (!defaultAdSlot.done) {
                    defaultAdSlot.done = true;
                    AdRequestState requestState = defaultAdSlot.requestState;
                    if (defaultAdSlot.bannerView != null) {
                        // Bidding is checked before level bidding, so bidding wins if both report
                        // true. A bid eCPM of 0 or below becomes 0.0; for example, -1 gives 0.0
                        // and 120 gives 120.0. Level bidding stores the level string, and with
                        // neither mode no price is set. All of this runs before
                        // `notifyLoadSuccess`, so the slot already has its price or level when
                        // success is reported.
                        if (requestState.loaderBridge.isBidding()) {
                            int ecpm = defaultAdSlot.bannerView.getECPM();
                            defaultAdSlot.setPrice(ecpm > 0 ? ecpm : 0.0);
                        } else if (requestState.loaderBridge.isLevelBidding()) {
                            String ecpmLevel =
                                    defaultAdSlot.bannerView.getECPMLevel();
                            defaultAdSlot.setPriceLevel(ecpmLevel);
                        }
                    }
                    //  广告返回成功
                    requestState.loaderBridge.notifyLoadSuccess(defaultAdSlot, defaultAdSlot.callback);

                }
                break;

        }

    }


    @Override
    public void onVideoReady(NativeExpressADView view, long l) {

    }

    /**
     * The view argument is ignored. `holder` must be a NativeExpressSlot for this and the other
     * view-taking video callbacks that act.
     */
    @Override
    public void onVideoStart(NativeExpressADView view) {
        NativeExpressSlot slot = (NativeExpressSlot) holder;
        slot.notifyVideoStart();


    }

    @Override
    public void onVideoPause(NativeExpressADView view) {
        NativeExpressSlot slot = (NativeExpressSlot) holder;
        slot.notifyVideoPause();
    }

    @Override
    public void onVideoComplete(NativeExpressADView view) {
        NativeExpressSlot slot = (NativeExpressSlot) holder;
        // 视频播放完成
        slot.notifyVideoComplete();

    }

    @Override
    public void onVideoReady() {
        switch (adType) {
            case 2:
                break;
            default:
                //播放器准备就绪 注意：此回调并不代表一定展示了视频，只有调用了openvideo方法之后，才会展示视频
                AdLog.logTagged("GdtBanner-gdtNativeAd", "onVideoReady");
                break;


        }
    }

    @Override
    public void onVideoReady(long l) {
    }

    @Override
    public void onVideoLoading() {
        // Only `adType` 18 logs. With no default branch, other types do nothing.
        switch (adType) {
            case 2:
                break;
            case 18:
                AdLog.logTagged("GdtBanner-gdtNativeAd", "onVideoLoading: ");

                break;


        }
    }

    @Override
    public void onVideoError(NativeExpressADView view, AdError adError) {

        // A null `adError` is replaced by code 80004 and a fixed message, so the slot always
        // receives a code and a message.
        NativeExpressSlot slot = (NativeExpressSlot) holder;
        if (adError != null) {
            slot.notifyVideoError(adError.getErrorCode(), adError.getErrorMsg());
        } else {
            slot.notifyVideoError(80004, "aderror is null");
        }
    }

    @Override
    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoCached(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoInit(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onVideoLoading(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADLoad() {
        // No `adType` check: `holder` must be a RewardVideoSlot. A load with no `rewardAd` is
        // reported as failure code 80001 instead of success.
        final RewardVideoSlot rewardSlot = ((RewardVideoSlot) holder);
        if (rewardSlot.rewardAd != null) {

            //检查是否存在有效价格
            if (rewardSlot.loaderBridge.isBidding()) {
                // Only exactly -1 is mapped to 0.0. Other values, including 0 and other negatives,
                // pass through unchanged; for example, 300 stays 300.0. This differs from the
                // banner branch of `onADReceive`, which clamps everything at or below 0.
                double price = rewardSlot.rewardAd.getECPM() != -1 ? rewardSlot.rewardAd.getECPM() : 0.0;
                rewardSlot.setPrice(price);
            } else if (rewardSlot.loaderBridge.isLevelBidding()) {
                rewardSlot.setPriceLevel(rewardSlot.rewardAd.getECPMLevel());
            } else {
                // With neither bidding mode, `onNoBidding` is called, and then success is still
                // reported below.
                rewardSlot.loaderBridge.onNoBidding();
            }
            rewardSlot.loaderBridge.notifyLoadSuccess(rewardSlot, rewardSlot.eventCallback);
        } else {
            rewardSlot.loaderBridge.notifyLoadFail(80001, "load成功但广告为空");
        }
    }

    @Override
    public void onNoAD(AdError adError) {

        // Types 3, 6 and 9 emit event 60001 with the error wrapped in AdErrorHolder under 50006.
        // Types 1 and 8 hand off to static `dispatchError` helpers. Type 3 expects a SplashHolder
        // while type 9 expects a SplashSlot.
        switch (adType) {
            case 1:
                AdLog.debug("onNoAD adError = " + adError);
                BannerSlot.dispatchError((BannerSlot) holder, adError);
                break;

            case 3:
                AdLog.debug("onNoAD adError = " + adError);
                final SplashHolder splashHolder = (SplashHolder) holder;
                if (splashHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    event.put(-99999987, 60001);
                    event.put(-99999985, null);
                    AdErrorHolder errorHolder = new AdErrorHolder(adError);
                    event.put(50006, errorHolder);
                    splashHolder.callback.apply(event);
                }
                break;

            case 6:
                AdLog.debug("adnOnError adError = " + adError);
                final InterstitialSlot slot = (InterstitialSlot) holder;
                if (slot.callback != null) {
                    SparseArray event = new SparseArray<>();
                    event.put(-99999987, 60001);
                    event.put(-99999985, null);
                    AdErrorHolder errorHolder = new AdErrorHolder(adError);
                    event.put(50006, errorHolder);
                    slot.callback.apply(event);
                }
                break;
            case 9:
                AdLog.debug("onNoAD adError = " + adError);
                final SplashSlot splashSlot = (SplashSlot) holder;
                if (splashSlot.callback != null) {
                    SparseArray event = new SparseArray<>();
                    event.put(-99999987, 60001);
                    event.put(-99999985, null);
                    AdErrorHolder errorHolder = new AdErrorHolder(adError);
                    event.put(50006, errorHolder);
                    splashSlot.callback.apply(event);
                }
                break;
            case 8:
                AdLog.debug("onNoAD adError = " + adError);
                NativeListHolder.dispatchError((NativeListHolder) holder, adError);
                break;


            default:
                DefaultAdSlot defaultAdSlot = (DefaultAdSlot) holder;

                // A failure after an earlier success or failure on the same DefaultAdSlot does
                // nothing. A null `adError` is reported as code -1 with a fixed message.
                if (!defaultAdSlot.done) {
                    defaultAdSlot.done = true;
                    defaultAdSlot.requestState.loaderBridge.notifyLoadFail((adError != null ? adError.getErrorCode() : -1), (adError != null ? adError.getErrorMsg() : "位置错误"));
                }
                break;
        }
    }

    @Override
    public void onADExposed() {//广告展示曝光时回调

        // Types 4 and 7 emit 60009 to the holder's callback. Type 14 and the default branch hand
        // exposure to a loader, so any type not named here must carry a GenericAdLoader.
        switch (adType) {
            case 4:
                AdLog.debug("onADExposed");
                NativeAdHolder nativeAdHolder = (NativeAdHolder) holder;
                if (nativeAdHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60009, event, -99999987, -99999985, Void.class);
                    nativeAdHolder.callback.apply(event);
                }
                break;
            case 14:
                NativeExpressLoader nl = (NativeExpressLoader) holder;
                nl.notifyExposure();
                break;
            case 7:
                AdLog.debug("onADExposed");
                NativeListItem item = (NativeListItem) holder;
                if (item.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60009, event, -99999987, -99999985, Void.class);
                    item.callback.apply(event);
                }
                break;
            default:
                GenericAdLoader l = (GenericAdLoader) holder;
                l.notifyExposure();
                break;

        }
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onADStatusChanged() {//广告状态发生改变，分为下载完成和安装完成两种状态

        // Neither branch acts, so status changes are ignored for every type.
        switch (adType) {
            case 1:


                break;

            default:

        }

    }

    @Override
    public void onADError(AdError adError) {

        // Neither branch acts, so these SDK errors are ignored for every type.
        switch (adType) {
            case 1:
                break;

            default:

        }
    }

    @Override
    public void onADClicked() {// 广告被点击时回调
        // Banner (1), splash (9) and interstitial (6) read the holder made by their load callback,
        // and a click before it exists is dropped. Types 4 and 7 delegate to `dispatchClick`, 14
        // and 15 to loaders, and the default emits 1009 on a DefaultAdSlot.
        switch (adType) {
            case 1:
                AdLog.debug("onADClicked ");

                BannerSlot bannerSlot = (BannerSlot) holder;
                // Null until `onADReceive` has run with a callback set on the slot.
                final BannerHolder bannerHolder = bannerSlot.holder;

                if (bannerHolder != null && bannerHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60004, event, -99999987, -99999985, Void.class);
                    bannerHolder.callback.apply(event);
                }

                break;

            case 4:

                AdLog.debug("onADClicked");

                NativeAdHolder nativeAdHolder = (NativeAdHolder) holder;

                nativeAdHolder.dispatchClick();


                break;


            case 7:
                //广告视图点击

                AdLog.debug("onADClicked");

                NativeListItem item = (NativeListItem) holder;

                item.dispatchClick();

                break;
            case 9:
                //广告视图点击

                AdLog.debug("onADClicked");

                SplashSlot splashSlot = (SplashSlot) holder;

                // Null until `onADLoaded(long)` has created it, so early clicks send nothing.
                final SplashHolder splashHolder = splashSlot.holder;

                if (splashHolder != null && splashHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60004, event, -99999987, -99999985, Void.class);
                    splashHolder.callback.apply(event);
                }

                break;
            case 6:
                AdLog.debug("onADClicked");
                InterstitialSlot slot = (InterstitialSlot) holder;

                final InterstitialHolder interstitialHolder = slot.holder;

                if (interstitialHolder != null && interstitialHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60004, event, -99999987, -99999985, Void.class);
                    interstitialHolder.callback.apply(event);
                }


                break;
            case 15:
                GenericAdLoader l = (GenericAdLoader) holder;
                l.notifyClick();

                break;
            case 14:

                NativeExpressLoader nl = (NativeExpressLoader) holder;
                nl.notifyClick();

                break;

            default:
                //广告被点击
                DefaultAdSlot defaultAdSlot = (DefaultAdSlot) holder;
                if (defaultAdSlot.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(1009, event, -99999987, -99999985, Void.class);
                    defaultAdSlot.callback.apply(event);
                }
                break;

        }


    }

    @Override
    public void onADClose() {
        // No `adType` check: `holder` must be a RewardVideoSlot. The close is emitted as 8116 when
        // an event callback is set.
        final RewardVideoSlot rewardSlot = (RewardVideoSlot) holder;
        if (rewardSlot.eventCallback != null) {
            SparseArray event = new SparseArray<>();
            EventArrays.putEvent(8116, event, -99999987, -99999985, Void.class);
            rewardSlot.eventCallback.apply(event);
        }
    }

    @Override
    public void onADClosed() {// 广告被关闭时回调

        // Types 1 and 6 emit 60006 through the holder made at load time and send nothing before it
        // exists. Other types emit 1014 on a DefaultAdSlot.
        switch (adType) {
            case 1:
                AdLog.debug("onADClosed ");

                BannerSlot bannerSlot = (BannerSlot) holder;
                final BannerHolder bannerHolder = bannerSlot.holder;

                if (bannerHolder != null && bannerHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60006, event, -99999987, -99999985, Void.class);
                    bannerHolder.callback.apply(event);
                }
                break;

            case 6:
                AdLog.debug("onADClose");
                InterstitialSlot slot = (InterstitialSlot) holder;

                final InterstitialHolder interstitialHolder = slot.holder;

                if (interstitialHolder != null && interstitialHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60006, event, -99999987, -99999985, Void.class);
                    interstitialHolder.callback.apply(event);
                }


                break;

            default:
                //广告被关闭
                DefaultAdSlot defaultAdSlot = (DefaultAdSlot) holder;
                if (defaultAdSlot.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(1014, event, -99999987, -99999985, Void.class);
                    defaultAdSlot.callback.apply(event);
                }
                break;

        }

    }

    @Override
    public void onADDismissed() {

        AdLog.debug("onADDismissed");

        // Always treats `holder` as a SplashSlot. A dismissal before `onADLoaded(long)` has made
        // the SplashHolder sends nothing.
        SplashSlot slot = (SplashSlot) holder;

        final SplashHolder splashHolder = slot.holder;

        if (splashHolder != null && splashHolder.callback != null) {
            SparseArray event = new SparseArray<>();
            EventArrays.putEvent(60013, event, -99999987, -99999985, Void.class);
            splashHolder.callback.apply(event);
        }

    }


    /**
     * Types 1 and 6 emit 60012 through their load-time holder. Other types emit 1016 on a
     * DefaultAdSlot.
     */
    @Override
    public void onADLeftApplication() {
        //当点击使 App 切换到后台时触发
        switch (adType) {
            case 1:
                AdLog.debug("onADLeftApplication ");

                BannerSlot bannerSlot = (BannerSlot) holder;
                final BannerHolder bannerHolder = bannerSlot.holder;

                if (bannerHolder != null && bannerHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60012, event, -99999987, -99999985, Void.class);
                    bannerHolder.callback.apply(event);
                }
                break;
            case 6:
                AdLog.debug("onADLeftApplication");
                InterstitialSlot slot = (InterstitialSlot) holder;

                final InterstitialHolder interstitialHolder = slot.holder;

                if (interstitialHolder != null && interstitialHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60012, event, -99999987, -99999985, Void.class);
                    interstitialHolder.callback.apply(event);
                }


                break;

            default:
                //广告被点击离开应用程序
                DefaultAdSlot defaultAdSlot = (DefaultAdSlot) holder;
                if (defaultAdSlot.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(1016, event, -99999987, -99999985, Void.class);
                    defaultAdSlot.callback.apply(event);
                }
                break;

        }


    }

    @Override
    public void onADOpened() {//广告打开时回调

        AdLog.debug("onADOpened");
        // No `adType` check: `holder` must be an InterstitialSlot. Event 60011 is sent only once
        // `onADReceive` has created the slot's holder.
        InterstitialSlot slot = (InterstitialSlot) holder;

        final InterstitialHolder interstitialHolder = slot.holder;

        if (interstitialHolder != null && interstitialHolder.callback != null) {
            SparseArray event = new SparseArray<>();
            EventArrays.putEvent(60011, event, -99999987, -99999985, Void.class);
            interstitialHolder.callback.apply(event);
        }
    }


    /**
     * Separate from `onADExposed`, which routes by a different set of types. Here types 1, 6 and 9
     * emit 60009 through their load-time holder, and other types emit 1008 on a DefaultAdSlot.
     */
    @Override
    public void onADExposure() {

        //广告被展示曝光
        switch (adType) {

            case 1:
                AdLog.debug("onADExposure ");

                BannerSlot bannerSlot = (BannerSlot) holder;
                final BannerHolder bannerHolder = bannerSlot.holder;

                if (bannerHolder != null && bannerHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60009, event, -99999987, -99999985, Void.class);
                    bannerHolder.callback.apply(event);
                }
                break;

            case 6:
                AdLog.debug("onADExposure");
                InterstitialSlot slot = (InterstitialSlot) holder;

                final InterstitialHolder interstitialHolder = slot.holder;

                if (interstitialHolder != null && interstitialHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60009, event, -99999987, -99999985, Void.class);
                    interstitialHolder.callback.apply(event);
                }


                break;


            case 9:
                AdLog.debug("onADExposure");
                SplashSlot slot9 = (SplashSlot) holder;

                final SplashHolder holder9 = slot9.holder;

                if (holder9 != null && holder9.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60009, event, -99999987, -99999985, Void.class);
                    holder9.callback.apply(event);
                }
                break;

            default:
                DefaultAdSlot defaultAdSlot = (DefaultAdSlot) holder;
                if (defaultAdSlot.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(1008, event, -99999987, -99999985, Void.class);
                    defaultAdSlot.callback.apply(event);
                }
                break;
        }


    }


    @Override
    public void onADPresent() {//广告加载成功，可在此回调后进行广告展示

    }


    /**
     * 用于倒计时回调
     */
    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADClick() {//点击广告
        // No `adType` check: `holder` must be a RewardVideoSlot. The click is emitted as 8115 when
        // an event callback is set.
        final RewardVideoSlot rewardSlot = (RewardVideoSlot) holder;

        if (rewardSlot.eventCallback != null) {
            SparseArray event = new SparseArray<>();
            EventArrays.putEvent(8115, event, -99999987, -99999985, Void.class);
            rewardSlot.eventCallback.apply(event);
        }

    }


    @Override
    public void onRenderFail() {

    }


    @Override
    public void onRenderSuccess() {


    }


    @Override
    public void onReward(Map map) {

        // Type 5 passes the raw map to an InterstitialHolder as event 60007 under 50010. Any other
        // type is a reward video: event 8231 carries Boolean.TRUE under 8017, the amount and name
        // from `slotConfig` under 8018 and 8019, and the raw map under 8020.
        switch (adType) {
            case 5:
                EventArrays.logValue("onReward map = ", map);

                final InterstitialHolder interstitialHolder = (InterstitialHolder) holder;

                if (interstitialHolder.callback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(60007, event, -99999987, -99999985, Void.class);
                    event.put(50010, map);
                    interstitialHolder.callback.apply(event);
                }


                break;
            default:
                //激励视频

                final RewardVideoSlot rewardSlot = (RewardVideoSlot) holder;


                if (rewardSlot.eventCallback != null) {
                    SparseArray event = new SparseArray<>();
                    EventArrays.putEvent(8231, event, -99999987, -99999985, Void.class);
                    event.put(8017, Boolean.TRUE);
                    event.put(8018, rewardSlot.slotConfig.getRewardAmount());
                    event.put(8019, rewardSlot.slotConfig.getRewardName());
                    event.put(8020, map);
                    rewardSlot.eventCallback.apply(event);
                }


                break;

        }

    }

    @Override
    public void onADLoaded(List list) {//广告加载成功回调


        // Both branches wrap each SDK item, which must be a NativeUnifiedADData, in a new unbound
        // holder with its own bridge, keeping list order. A null list or missing callback sends
        // nothing, while an empty list sends an empty list under 50015.
        switch (adType) {
            case 3:
                AdLog.debug("onADLoaded native list = " + list + " list.size = " + (list != null ? list.size() : 0));
                final SplashHolder splashHolder = (SplashHolder) holder;
                if (splashHolder.callback != null && list != null) {
                    SparseArray event = new SparseArray<>();
                    event.put(-99999987, 60000);
                    event.put(-99999985, null);

                    // Sized to the SDK list, so each element has exactly one wrapper at the same
                    // index.
                    List<NativeAdHolder> list1 = new ArrayList<>(list.size());
                    for (Object obj : list) {
                        NativeAdHolder item1 = new NativeAdHolder();
                        item1.bound = false;
                        // Type 3 items use NativeAdHolder with a NativeAdBridge given 28. The
                        // default branch uses NativeListItem with a NativeItemBridge given 1.
                        item1.bridge = new NativeAdBridge(item1, 28);
                        NativeUnifiedADData adData = (NativeUnifiedADData) obj;
                        item1.adData = adData;
                        list1.add(item1);
                    }

                    event.put(50015, list1);
                    splashHolder.callback.apply(event);
                }
                break;
            default:
                AdLog.debug("onADLoaded native list = " + list + " list.size = " + (list != null ? list.size() : 0));
                final NativeListHolder nativeItemSlot = (NativeListHolder) holder;
                if (nativeItemSlot.callback != null && list != null) {
                    SparseArray event = new SparseArray<>();
                    List<NativeListItem> list1 = new ArrayList<>(list.size());
                    for (Object obj : list) {
                        NativeListItem item1 = new NativeListItem();
                        item1.bound = false;
                        item1.bridge = new NativeItemBridge(item1, 1);
                        NativeUnifiedADData adData = (NativeUnifiedADData) obj;
                        item1.adData = adData;
                        list1.add(item1);
                    }
                    event.put(50015, list1);
                    event.put(-99999987, 60000);
                    event.put(-99999985, null);

                    nativeItemSlot.callback.apply(event);
                }
                break;


        }


    }

    @Override
    public void onADShow() {

        // No `adType` check: `holder` must be a RewardVideoSlot. The show is emitted as 8230 when
        // an event callback is set.
        final RewardVideoSlot rewardSlot = ((RewardVideoSlot) holder);

        if (rewardSlot.eventCallback != null) {
            SparseArray event = new SparseArray<>();
            EventArrays.putEvent(8230, event, -99999987, -99999985, Void.class);
            rewardSlot.eventCallback.apply(event);
        }

    }


    @Override
    public void onError(AdError adError) {

        // Reports a reward-video load failure to the bridge. A null `adError` becomes code 80001
        // with a fixed message, the same code `onADLoad` uses when the load returns no ad.
        final RewardVideoSlot rewardSlot = ((RewardVideoSlot) holder);

        if (adError != null) {
            rewardSlot.loaderBridge.notifyLoadFail(adError.getErrorCode(), adError.getErrorMsg());
        } else {
            rewardSlot.loaderBridge.notifyLoadFail(80001, "error is null");
        }


    }

}
