/*
 * Starts a Sigmob native ad request from mediation settings. Only style 4 with render type 2 is
 * accepted, and every other combination is reported as an error.
 */
package adapter.sigmob;

import android.content.Context;

import com.sigmob.windad.natives.WindNativeAdRequest;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import java.util.function.Function;

import app.model.SdkSettings;
import app.ui3.UrlUtils;

public final class SigmobNativeLoader extends SigmobNativeAdBase {

    public SdkSettings config;
    public Function adCallback;
    public WindNativeUnifiedAd nativeAd;

    @Override
    public void startLoad(SdkSettings config, Context context) {

        // A null context is reported before config and adCallback are set.
        if (context == null) {
            reportError(80001, "context is null or adSlotValueSet is null");
            return;
        }
        this.config = config;
        adCallback = requestLoader();

        // 信息流组件渲染方式
        final int renderType = config.hasCache() ? ((Integer) UrlUtils.valueAs(config.cache.get(8085), Integer.class, Integer.valueOf(0))).intValue() : 0;

        // 广告样式
        final int ios_style = config.hasCache() ? ((Integer) UrlUtils.valueAs(config.cache.get(8094), Integer.class, Integer.valueOf(0))).intValue() : 0;

        // Both values default to 0 when there is no cache, which lands in the banner error. With
        // style 4, render type 1 reports the template error and type 3 reports the render-type
        // error.
        if (ios_style == 4) {
            if (renderType == 1) {
                reportError(80001, "sigmob不支持信息流模版");
                return;
            } else if (renderType == 2) {
                String placementId = this.config.getStringSetting();
                // Requests one ad for the placement taken from config's string setting, and the
                // listener delivers the results to this loader.
                WindNativeAdRequest nativeAdRequest2 = new WindNativeAdRequest(
                        getAdnId(),
                        placementId,
                        1,
                        null
                );
                nativeAd = new WindNativeUnifiedAd(nativeAdRequest2);

                nativeAd.setNativeAdLoadListener(new SigmobNativeLoadListener(this));
                nativeAd.loadAd();
            } else {
                reportError(80001, "sigmob渲染类型错误");
                return;
            }
        } else {
            reportError(80001, "sigmob不支持banner");
            return;
        }
    }
}
