/*
 * Ties an okio AsyncTimeout to one call, so that when the deadline passes, the call is cancelled.
 */
package app.net.call;

import okio.AsyncTimeout;

public final class CallTimeout extends AsyncTimeout {
    public final RealCall call;

    public CallTimeout(RealCall realCall) {
        this.call = realCall;
    }

    @Override // okio.AsyncTimeout
    public final void timedOut() {
        this.call.cancel();
    }
}
