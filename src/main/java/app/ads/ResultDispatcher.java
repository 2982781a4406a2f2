/*
 * Gates delivery of a single value: offer keeps the first value it sees, asks isReady about it and
 * calls onReady once it is ready. fail ends the dispatcher, hands any held value to onRelease and
 * reports the code and message to onError. The three flags are only ever set to true, so once
 * finished neither onReady nor onError runs again.
 */
package app.ads;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ResultDispatcher {
    public final Function1 isReady;
    public final Function1 onReady;
    public final Function2 onError;
    public final Function1 onRelease;
    public boolean finished = false;
    public boolean delivered = false;
    public boolean notified = false;
    public Object pending = null;

    public ResultDispatcher(Function1 function1, Function1 function12, Function2 function2, Function1 function13, String str) {
        this.isReady = function1;
        this.onReady = function12;
        this.onError = function2;
        this.onRelease = function13;
    }

    public final void deliverPending() {
        Object obj = this.pending;
        // onRelease runs at most once, and only when a value is held.
        if (obj == null || this.notified) {
            return;
        }
        this.notified = true;
        this.onRelease.invoke(obj);
    }

    public final void offer(Object obj) {
        if (this.delivered) {
            return;
        }
        // A held value wins over the new one, so later offers retry the first value rather than
        // replace it.
        if (this.pending != null) {
            obj = this.pending;
        }
        this.pending = obj;
        // After fail, offer only forwards the held value to onRelease and never asks isReady
        // again.
        if (this.finished) {
            deliverPending();
            return;
        }
        boolean ready;
        try {
            ready = (Boolean) this.isReady.invoke(obj);
        } catch (Throwable th) {
            // An exception from isReady is routed into fail with a null code and its message,
            // which ends the dispatcher.
            fail(null, th.getMessage());
            return;
        }
        // A false answer leaves the value held and the flags unchanged, so a later offer or submit
        // can try again.
        if (ready) {
            this.delivered = true;
            this.finished = true;
            this.onReady.invoke(obj);
        }
    }

    public final synchronized void fail(Integer num, String str) {
        if (this.finished) {
            return;
        }
        this.finished = true;
        deliverPending();
        this.onError.invoke(num, str);
    }

    public final synchronized void submit(Object obj) {
        // A null argument re-offers the held value, letting a caller retry the readiness check;
        // with nothing held, nothing happens.
        if (obj == null) {
            obj = this.pending;
        }
        if (obj != null) {
            offer(obj);
        }
    }
}
