/*
 * Starts one kind of ad load, chosen by kind, by passing the settings, the inherited callback, a
 * new slot object and a result handler to AppUtils2.startLoad. Kinds 0, 2, 3 and the default
 * branch need an Activity context and report error 80006 otherwise. Kinds 1 and 4 do nothing at
 * all on a null context, while kind 5 reports 80001. The default branch also reads a timeout, 3000
 * unless overridden, and a flag from valueSet before loading.
 */
package app.adapter;

import app.speech.OffsetLambda;
import app.speech.CollectionUtils;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import app.ime.util2.MiscUtilsKt;

import java.util.function.Function;

import app.ui3.AdCallbackAdapter;

import ad.gdt.SplashHolder;
import ad.gdt.FullVideoSlot;
import ad.gdt.SlotListener;
import ad.gdt.InterstitialSlot;
import ad.gdt.NativeListHolder;
import ad.gdt.VideoSlot;
import ad.gdt.SplashSlot;
import ad.gdt.BannerSlot;

import nordevex.runtime.AdCallbacks;

import app.util3.AppUtils2;

import app.model.SdkSettings;
import app.slot.AdSlotBase;

public final class GdtAdLoader extends AdSlotBase {
    /**
     * Fixed at construction; values 0 to 5 pick a case below and any other value, such as 6 from
     * AdapterFactory, takes the default branch.
     */
    public final int kind;

    public GdtAdLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public final void realLoader(SdkSettings sdkSettings, Context context) {
        switch (this.kind) {
            case 0:
                // An instanceof test is false for null, so a null context also gets the 80006
                // failure.
                if (!(context instanceof Activity)) {
                    notifyLoadFail(80006, "context type error, context need activity");
                } else {
                    AppUtils2.startLoad(context, sdkSettings, this.callback, new BannerSlot(), new AdCallbacks(this, context, sdkSettings, 18));
                }
                break;
            case 1:
                if (context != null) {
                    AppUtils2.startLoad(context, sdkSettings, this.callback, new SplashHolder(0), new AdCallbacks(this, context, sdkSettings, 19));
                }
                break;
            case 2:
                if (context instanceof Activity) {
                    CollectionUtils.logWithTag("TTMediationSDK", "GdtFullVideoLoader realLoader adnId:" + getAdnId());
                    FullVideoSlot fullVideoSlot = new FullVideoSlot();
                    // The listener is attached before startLoad, so the slot already has it when
                    // loading begins.
                    fullVideoSlot.listener = new SlotListener(fullVideoSlot, 0);
                    // This AdCallbacks overload takes settings before context, the reverse of
                    // kinds 0, 1 and 4; keep each call's argument order as it stands.
                    AppUtils2.startLoad(context, sdkSettings, this.callback, fullVideoSlot, new AdCallbacks(this, sdkSettings, context, 20));
                } else {
                    notifyLoadFail(80006, "context type error, context need activity");
                }
                break;
            case 3:
                if (context instanceof Activity) {
                    CollectionUtils.logWithTag("TTMediationSDK", "GdtInterstitialLoader realLoader adnId:" + getAdnId());
                    InterstitialSlot interstitialSlot = new InterstitialSlot();
                    interstitialSlot.listener = new AdCallbackAdapter(interstitialSlot, 6);
                    AppUtils2.startLoad(context, sdkSettings, this.callback, interstitialSlot, new AdCallbacks(this, sdkSettings, context, 21));
                } else {
                    notifyLoadFail(80006, "context type error, context need activity");
                }
                break;
            case 4:
                if (context != null) {
                    AppUtils2.startLoad(context, sdkSettings, this.callback, new NativeListHolder(), new AdCallbacks(this, context, sdkSettings, 22));
                }
                break;
            case 5:
                if (context != null) {
                    VideoSlot videoSlot = new VideoSlot();
                    videoSlot.listener = new SlotListener(videoSlot, 3);
                    AppUtils2.startLoad(context, sdkSettings, this.callback, videoSlot, new AdCallbacks(this, sdkSettings, context, 23));
                } else {
                    // Unlike kinds 1 and 4, a null context here is reported to the host instead of
                    // ignored.
                    notifyLoadFail(80001, "context is null or adSlotValueSet is null");
                }
                break;
            default:
                boolean extraFlag = false;
                if (!(context instanceof Activity)) {
                    notifyLoadFail(80006, "context type error, context need activity");
                } else {
                    CollectionUtils.logWithTag("TTMediationSDK", "GdtSplashLoader realLoader adnId:" + getAdnId());
                    if (context == null) {
                        notifyLoadFail(80001, "context is null or adSlotValueSet is null");
                        break;
                    } else {
                        // Timeout defaults to 3000 and is replaced by key 17 of valueSet's
                        // settings when valueSet, the array and an Integer there all exist;
                        // settings {17: 5000} gives 5000, and a non-Integer value keeps 3000.
                        int integer = 3000;
                        SdkSettings circleStrokeColorsSetting = (SdkSettings) this.valueSet;
                        if (circleStrokeColorsSetting != null) {
                            SparseArray sparseArray = circleStrokeColorsSetting.settings;
                            if (sparseArray != null) {
                                integer = ((Integer) MiscUtilsKt.castOrDefault(sparseArray.get(17), Integer.class, 3000)).intValue();
                            }
                        }
                        SdkSettings circleStrokeColorsSetting2 = (SdkSettings) this.valueSet;
                        if (circleStrokeColorsSetting2 != null) {
                            SparseArray sparseArray2 = circleStrokeColorsSetting2.extras;
                            if (sparseArray2 != null) {
                                // Flag comes from extras key 8446 and stays false when valueSet,
                                // extras or a Boolean value is missing.
                                extraFlag = ((Boolean) MiscUtilsKt.castOrDefault(sparseArray2.get(8446), Boolean.class, Boolean.FALSE)).booleanValue();
                            }
                        }
                        Function function = this.callback;
                        SplashSlot splashOrderLoadRealSplashLoader = new SplashSlot();
                        splashOrderLoadRealSplashLoader.listener = new AdCallbackAdapter(splashOrderLoadRealSplashLoader, 9);
                        // This handler receives the loader, settings, context, computed timeout
                        // and flag and is passed to startLoad with the splash slot.
                        OffsetLambda fullscreenAdSlotRealLoader = new OffsetLambda();
                        fullscreenAdSlotRealLoader.loader = this;
                        fullscreenAdSlotRealLoader.settings = sdkSettings;
                        fullscreenAdSlotRealLoader.context = context;
                        fullscreenAdSlotRealLoader.timeout = integer;
                        fullscreenAdSlotRealLoader.extraFlag = extraFlag;
                        AppUtils2.startLoad(context, sdkSettings, function, splashOrderLoadRealSplashLoader, fullscreenAdSlotRealLoader);
                    }
                }
        }
    }
}
