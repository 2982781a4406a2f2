/*
 * Turns a Sigmob native ad load result into the app's own key-value records. For each non-null ad,
 * a ConfigFlow is tied to the loader's callback and sent to that callback inside an input array.
 * The ad's app info, texts, pattern, button kind and video metrics are then packed into an output
 * array, which goes out through the ConfigFlow's callback. The loader finally gets one list entry
 * per non-null ad, and every failure path goes to the loader's reportError instead.
 */
package adapter.sigmob;

import android.content.Context;
import android.util.SparseArray;

import bridge.ParamHelper;
import support.MapUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.AdAppInfo;
import com.sigmob.windad.natives.WindNativeAdData;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class NativeAdLoadCallback implements WindNativeUnifiedAd.WindNativeAdLoadListener {

    /**
     * Loader that receives errors and the final list, and whose callback every ConfigFlow built
     * here shares.
     */
    public final NativeAdLoader loader;

    /**
     * Context given to each ConfigFlow; NativeAdLoader passes the application context here.
     */
    public final Context context;

    public NativeAdLoadCallback(NativeAdLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override // com.sigmob.windad.natives.WindNativeUnifiedAd.WindNativeAdLoadListener
    public final void onAdError(WindAdError error, String s) {
        // The SDK's own code and message are forwarded when present, and a null error falls back
        // to code 80001.
        if (error != null) {
            this.loader.reportError(error.getErrorCode(), error.getMessage());
            return;
        }
        this.loader.reportError(80001, "error is null");
    }

    @Override // com.sigmob.windad.natives.WindNativeUnifiedAd.WindNativeAdLoadListener
    public final void onAdLoad(List<WindNativeAdData> ads, String s) {
        // A null or empty list is reported as error 80001 and nothing is delivered.
        if (ads == null || ads.isEmpty()) {
            this.loader.reportError(80001, "请求成功，但无广告可用");
            return;
        }
        List<Function> adList = new ArrayList<>();
        for (WindNativeAdData ad : ads) {
            if (ad != null) {
                Context ctx = this.context;
                NativeAdLoader nativeLoader = this.loader;
                Function func = nativeLoader.getCallback();
                // The ConfigFlow goes to the callback inside inputData before its shown, context,
                // adData and loader fields are assigned below.
                ConfigFlow configFlow = new ConfigFlow();
                configFlow.callback = func;
                SparseArray<Object> inputData = new SparseArray<>();
                ParamHelper.prepare(8128, inputData, -99999987, -99999985, Void.class);
                inputData.put(8035, configFlow);
                func.apply(inputData);
                configFlow.shown = false;
                configFlow.context = ctx;
                configFlow.adData = ad;
                configFlow.loader = nativeLoader;
                SparseArray<Object> outputData = new SparseArray<>();
                // A throwable from any app info getter is printed and swallowed, so keys written
                // before it stay and the ad's remaining fields are still packed.
                try {
                    AdAppInfo appInfo = ad.getAdAppInfo();
                    if (appInfo != null) {
                        outputData.put(8056, appInfo.getAppName());
                        outputData.put(8057, appInfo.getAuthorName());
                        outputData.put(8080, appInfo.getPrivacyAgreementUrl());
                        outputData.put(8081, appInfo.getVersionName());
                        outputData.put(8079, appInfo.getPermissionsUrl());
                        outputData.put(8551, appInfo.getDescriptionUrl());
                        outputData.put(8078, (long) appInfo.getAppSize());
                        outputData.put(8047, appInfo.getAppSize());
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                outputData.put(8046, ad.getDesc());
                outputData.put(8048, ad.getIconUrl());
                outputData.put(8045, ad.getTitle());
                outputData.put(8061, ad.getCTAText());
                outputData.put(8049, ad.getTitle());
                // Pattern types 0, 1, 2 and 3 map to -1, 5, 3 and 4 under key 8060, and types 2
                // and 3 also carry the ConfigFlow's media info; any other type leaves both keys
                // unset.
                switch (ad.getAdPatternType()) {
                    case 0:
                        outputData.put(8060, -1);
                        break;
                    case 1:
                        outputData.put(8060, 5);
                        break;
                    case 2:
                        outputData.put(8053, configFlow.getMediaInfo());
                        outputData.put(8060, 3);
                        break;
                    case 3:
                        outputData.put(8053, configFlow.getMediaInfo());
                        outputData.put(8060, 4);
                        break;
                }
                // A null CTA becomes "" so the contains checks cannot throw. Text with "下载" gives
                // 4, text with "拨打" but neither "下载" nor "详情" gives 5, and anything else, an empty
                // text included, gives 3.
                String cta = ad.getCTAText() == null ? "" : ad.getCTAText();
                int buttonType;
                if (cta.contains("下载")) {
                    buttonType = 4;
                } else if (cta.contains("详情") || !cta.contains("拨打")) {
                    buttonType = 3;
                } else {
                    buttonType = 5;
                }
                outputData.put(8059, buttonType);
                try {
                    // The map is stored under 8564 only after all nine getters return, so a single
                    // throwing getter drops the whole map rather than leaving a partial one.
                    Map<Object, Object> extraData = new HashMap<>();
                    MapUtils.put(extraData, 4001, ad.getAdPatternType());
                    MapUtils.put(extraData, 4002, ad.getInteractionType());
                    MapUtils.put(extraData, 4003, ad.getCurrency());
                    MapUtils.put(extraData, 4004, ad.getVideoDuration());
                    MapUtils.put(extraData, 4005, ad.getVideoWidth());
                    MapUtils.put(extraData, 4006, ad.getVideoHeight());
                    MapUtils.put(extraData, 4007, ad.getVideoCurrentPosition());
                    MapUtils.put(extraData, 4008, ad.getVideoProgress());
                    MapUtils.put(extraData, 4009, ad.getVideoCoverImageUrl());
                    outputData.put(8564, extraData);
                } catch (Throwable ignored) {
                }
                outputData.put(8033, false);
                // The callback is read back from the ConfigFlow, so if that field is null by now
                // the output array is built but never sent.
                Function adFunction = configFlow.callback;
                if (adFunction != null) {
                    ParamHelper.prepare(8140, outputData, -99999987, -99999985, Void.class);
                    adFunction.apply(outputData);
                }
                // One entry is added per non-null ad, so if every ad was null an empty list is
                // delivered rather than an error.
                adList.add(func);
            }
        }
        this.loader.deliverAds(adList);
    }
}
