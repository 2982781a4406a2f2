/*
 * Loads a Sigmob reward video, wrapping the SDK ad in a FunctionReferenceAdapter whose listener
 * receives its events. The context must be non-null, or error 80001 is reported and nothing loads.
 * A non-empty bid token selects loadAd(token), and otherwise plain loadAd() runs.
 */
package adapter.sigmob;

import android.content.Context;
import android.text.TextUtils;

import callbacks.RewardAdListener;
import app.model.SdkSettings;

import com.sigmob.windad.rewardVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardVideo.WindRewardVideoAd;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class RewardVideoLoader extends AttemptState {

    public SdkSettings adRequest;

    /**
     * Callback taken from getCallback each time load is called with a context.
     */
    public Function paramsFunction;

    @Override
    public final void load(SdkSettings adRequest, Context context) {
        if (context != null) {
            this.adRequest = adRequest;
            this.paramsFunction = getCallback();
            FunctionReferenceAdapter adapter =
                    new FunctionReferenceAdapter(this);
            String placementId = getPlacementId();
            String userId = this.adRequest.getUserId();
            Map<String, Object> extras = new HashMap<>();
            Map sdkParams = this.adRequest.getExtras();
            // The "sigmob" extra reaches the SDK as a string under "extraData" only when it is
            // present and non-null; otherwise the extras map stays empty.
            if (sdkParams != null && sdkParams.get("sigmob") != null) {
                extras.put("extraData",
                        String.valueOf(sdkParams.get("sigmob")));
            }
            WindRewardAdRequest request = new WindRewardAdRequest(placementId, userId, extras);
            WindRewardVideoAd ad = new WindRewardVideoAd(request);
            // The ad is stored on the adapter before the listener is attached and before loading,
            // and loading then goes through adapter.ad.
            adapter.ad = ad;
            ad.setWindRewardVideoAdListener((RewardAdListener) adapter.listener);
            // TextUtils.isEmpty treats both a null and an empty token as absent.
            boolean noS2s = TextUtils.isEmpty(getBidToken());
            WindRewardVideoAd loadedAd = (WindRewardVideoAd) adapter.ad;
            if (!noS2s) {
                loadedAd.loadAd(getBidToken());
            } else {
                loadedAd.loadAd();
            }
        } else {
            this.reportError(80001, "context is null or adSlotValueSet is null");
        }
    }
}
