/*
 * Saves the state of RewardAdHelper.waitForMatchingOrder across a suspension, namely the pending
 * value, the AdPlacement and the order id being matched, and re-enters that function with itself.
 */
package app.ads;

public final class WaitForMatchingOrderContinuation extends n3.c_2 {
    public I3.i_2 pending;
    public AdPlacement it;
    public String orderId;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label = (this.label | Integer.MIN_VALUE);
        return RewardAdHelper.waitForMatchingOrder(null, null, null, this);
    }

    public WaitForMatchingOrderContinuation(l3.c_2 completion) {
        super(completion);
    }
}
