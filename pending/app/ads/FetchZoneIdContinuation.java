/*
 * Saves the resume state of RewardAdHelper.fetchZoneId and re-enters that function with itself,
 * with label's sign bit set to mark a resumption.
 */
package app.ads;

public final class FetchZoneIdContinuation extends n3.c_2 {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label = (this.label | Integer.MIN_VALUE);
        return RewardAdHelper.fetchZoneId(null, this);
    }

    public FetchZoneIdContinuation(l3.c_2 completion) {
        super(completion);
    }
}
