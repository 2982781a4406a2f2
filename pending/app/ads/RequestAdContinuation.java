/*
 * Saves the state of AdController.requestAd across a suspension: the activity, the AdPlacement,
 * the AdShowMode and the bypassHolidayGuard flag. It re-enters requestAd on the owning controller
 * with itself.
 */
package app.ads;

import androidx.activity.ComponentActivity;

public final class RequestAdContinuation extends n3.c_2 {
    public ComponentActivity activity;
    public AdPlacement placement;
    public AdShowMode showMode;
    public boolean bypassHolidayGuard;
    public Object result;
    public int label;
    public final AdController owner;

    public RequestAdContinuation(AdController owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit makes requestAd continue from its saved step.
        this.label = (this.label | Integer.MIN_VALUE);
        return this.owner.requestAd(null, null, null, this);
    }
}
