/*
 * Starts a Sigmob native ad request and routes its results to a NativeAdLoadCallback. load records
 * the request, builds the SDK request and attaches the listener. It then asks the bridge whether
 * to load with the bid token. The context must be non-null, because its application context is
 * taken first.
 */
package adapter.sigmob;

import android.content.Context;
import android.util.SparseArray;

import bridge.ParamHelper;
import app.model.SdkSettings;
import util.TypeUtils;

import com.sigmob.windad.natives.WindNativeAdRequest;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

public final class NativeAdLoader extends AttemptState {

    public WindNativeUnifiedAd nativeAd;

    public SdkSettings adRequest;

    @Override
    public final void load(SdkSettings adRequest, Context context) {
        this.adRequest = adRequest;
        Context appContext = context.getApplicationContext();
        // The ad count comes from params key 13 through castOrDefault with default 0, but it is 1
        // when params itself is null.
        WindNativeAdRequest config = new WindNativeAdRequest(adRequest.getSlotId(), adRequest.getUserId(),
                adRequest.params != null ? ((Integer) TypeUtils.castOrDefault(adRequest.params.get(13), Integer.class, 0)).intValue() : 1, null);
        WindNativeUnifiedAd ad = new WindNativeUnifiedAd(config);
        this.nativeAd = ad;
        // The listener is attached before either loadAd call, so results from the load reach this
        // loader.
        ad.setNativeAdLoadListener(new NativeAdLoadCallback(this, appContext));
        boolean s2sNeeded = false;
        // With no bridge, or a null answer, s2sNeeded stays false and plain loadAd() runs.
        if (this.bridge != null) {
            SparseArray<Object> query = new SparseArray<>();
            ParamHelper.prepare(8136, query, -99999987, -99999985, Boolean.class);
            Boolean answer = (Boolean) this.bridge.apply(query);
            if (answer != null) {
                s2sNeeded = answer;
            }
        }
        WindNativeUnifiedAd windAd = this.nativeAd;
        if (s2sNeeded) {
            windAd.loadAd(getBidToken());
        } else {
            windAd.loadAd();
        }
    }
}
