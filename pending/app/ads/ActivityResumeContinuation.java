/*
 * Saves the state of AdController.shouldShowAd across a suspension (the activity, an intermediate
 * value and the resume result) and re-enters that method with itself when resumed.
 */
package app.ads;

import androidx.activity.ComponentActivity;

public final class ActivityResumeContinuation extends n3.c_2 {
    public ComponentActivity activity;
    public Object value;
    public Object result;
    public int label;
    public final AdController owner;

    public ActivityResumeContinuation(AdController owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Under Kotlin's suspend convention, setting the sign bit of label marks this call as a
        // resumption, so shouldShowAd reads its state from this object.
        this.label = (this.label | Integer.MIN_VALUE);
        return this.owner.shouldShowAd(null, this);
    }
}
