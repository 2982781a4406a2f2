/*
 * A listener bound to one AdLoader2 and one waiting continuation. When a start fails, it logs a
 * START_FAILED entry with the loader's session id and the error code, then hands a failure result
 * to that continuation.
 */
package app.ads;

public final class StartFailureListener implements R0.C_2, R0.z_2, R0.u_2, R0.w_2 {
    public final AdLoader2 owner;
    public final G3.j continuation;

    public StartFailureListener(AdLoader2 owner, G3.j continuation) {
        this.owner = owner;
        this.continuation = continuation;
        return;
    }

    public void a(int code, String message) {
        AdSdkUtils.logDebug(AdSdkUtils.buildLogMessage(FunctionReferenceAdapterResult.START_FAILED, this.owner.sessionId, code));
        // The failure text has the form start:code:detail. For example, code 3 gives start:3:
        // followed by the processed message.
        AdLoader2.access$sendResult(this.continuation, new FailedWithMessage("start:" + code + ":" + app.ime.util2.L.y(message)));
        return;
    }
}
