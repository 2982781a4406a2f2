/*
 * Keeps the suspended progress of ReplyService.fetchPersonas, with session, action and nextSession
 * as saved locals. On resume it stores the value, sets label's sign bit and calls fetchPersonas
 * with null and this object.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class PaymentContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ReplyService owner;
    public ClientSession session;
    public Function0 action;
    public ClientSession nextSession;

    public PaymentContinuation(ReplyService service, ContinuationImpl c) {
        super(c);
        owner = service;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        label |= Integer.MIN_VALUE;
        return owner.fetchPersonas(null, this);
    }
}
