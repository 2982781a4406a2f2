/*
 * Attaches a feed ad's view to a container and resumes its mediation manager, reporting any
 * failure back to the ad as a ShowFailedResult event. resume does nothing once the ad's released
 * flag is set, so a released ad is neither attached nor reported.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;

import app.ime.util2.ImeUtils;
import app.ui3.CommonUtils;

public final class FeedViewUpdater implements V0.h_2 {
    public final MediationAd adRequest;
    public final ViewGroup container;

    public FeedViewUpdater(MediationAd mediationAd, ViewGroup viewGroup) {
        this.adRequest = mediationAd;
        this.container = viewGroup;
    }

    public final void resume() {
        MediationAd mediationAd = this.adRequest;
        R0.X feedAd = mediationAd.ad;
        if (!mediationAd.released.get()) {
            ViewGroup viewGroup = this.container;
            Object result;
            // Every failure inside the try, whether a null view, a refused attach or a thrown
            // error, is caught and turned into a failure result through CommonUtils.toFailure.
            try {
                View adView = feedAd.getAdView();
                if (adView == null) {
                    throw new IllegalArgumentException("feed_view_unavailable");
                }
                // A false from attachTo is reported with the code released_handle, and the manager
                // is then not resumed.
                if (!mediationAd.attachTo(adView, viewGroup)) {
                    throw new IllegalStateException("released_handle");
                }
                b1.d_2 mediationManager = feedAd.getMediationManager();
                if (mediationManager != null) {
                    mediationManager.onResume();
                    result = f3.z_2.a;
                } else {
                    // A missing mediation manager is not thrown as an error; the view stays
                    // attached and the result is simply null.
                    result = null;
                }
            } catch (Throwable th) {
                result = CommonUtils.toFailure(th);
            }
            Throwable error = f3.m.a(result);
            if (error != null) {
                // The error message is passed through ImeUtils.sanitizeErrorCode before it goes
                // into the event, and the event carries null as its first value.
                mediationAd.dispatchEvent(new ShowFailedResult(null, ImeUtils.sanitizeErrorCode(error.getMessage())));
            }
        }
    }
}
