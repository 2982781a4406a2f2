/*
 * Keeps the suspended progress of ReplyService.sendReply. The session, text, sessionKey, search
 * request, onReply and onFailure callbacks and nextSession all survive suspension. On resume it
 * stores the value, sets label's sign bit and calls sendReply with four nulls and this object.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SetupContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ReplyService owner;
    public ClientSession session;
    public String text;
    public String sessionKey;
    public ReplySearchRequest searchRequest;
    public Function1 onReply;
    public Function0 onFailure;
    public ClientSession nextSession;

    public SetupContinuation(ReplyService service, ContinuationImpl c) {
        super(c);
        owner = service;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        label |= Integer.MIN_VALUE;
        return owner.sendReply(null, null, null, null, this);
    }
}
