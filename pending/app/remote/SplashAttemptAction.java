/*
 * Carries values kept across a resumable call to AgreementRepository.loadDetailLocked, among them
 * a time, an id, a status, state and counters. invokeSuspend stores the incoming value in result,
 * sets bit 31 of label, and re-enters loadDetailLocked with null, zero and this object.
 */
package app.remote;

import app.coroutine.CoroutineState;
import app.config2.SubscriptionStatus;
import n3.c_2;

public final class SplashAttemptAction extends c_2 {
    public long timeMillis;
    public Object result;
    public CoroutineState state;
    public String id;
    public SubscriptionStatus status;
    public final AgreementRepository this$0;
    public int index;
    public int label;
    public int step;

    public SplashAttemptAction(AgreementRepository agreementRepository, c_2 continuation) {
        super(continuation);
        this.this$0 = agreementRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.loadDetailLocked(null, 0L, this);
    }
}
