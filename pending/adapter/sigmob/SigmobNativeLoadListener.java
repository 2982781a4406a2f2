/*
 * Receives Sigmob native load results for a SigmobNativeLoader. Errors and empty lists become
 * error reports, and a successful load becomes one SigmobNativeAd.
 */
package adapter.sigmob;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.WindNativeAdData;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import java.util.List;

public final class SigmobNativeLoadListener implements WindNativeUnifiedAd.WindNativeAdLoadListener {

    public final SigmobNativeLoader owner;

    public SigmobNativeLoadListener(adapter.sigmob.SigmobNativeLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdError(WindAdError error, String s) {
        // A null error is still reported, with code 80001.
        if (error != null) {
            owner.reportError(error.getErrorCode(), error.getMessage());
        } else {
            owner.reportError(80001, "error is null");
        }
    }

    @Override
    public void onAdLoad(List list, String s) {
        // Only the first non-null ad is wrapped; building it sends the load report, and the rest
        // of the list is ignored. If every entry is null, nothing is reported.
        if (list == null || list.isEmpty()) {
            owner.reportError(80001, "load成功，但list为空");
            return;
        }
        for (WindNativeAdData adData : (List<WindNativeAdData>) list) {
            if (adData != null) {
                final adapter.sigmob.SigmobNativeAd adSlot = new adapter.sigmob.SigmobNativeAd(owner, adData);
                owner.setBiddingCallbacks(
                        adSlot,
                        owner.adCallback);
                break;
            }
        }
    }
}
