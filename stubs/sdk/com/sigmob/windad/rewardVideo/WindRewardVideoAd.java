// Stand-in for the Sigmob ad SDK's reward video ad; no Sigmob ad loads here, so no reward is reported.
package com.sigmob.windad.rewardVideo;

import com.sigmob.sdk.videoAd.l;

public class WindRewardVideoAd {
    /** The SDK's reward delivery for a shown ad; with no ad shown there is nothing to deliver. */
    public static void i(l ad, WindRewardInfo info, WindRewardVideoAd owner, String placementId) {
    }
}
