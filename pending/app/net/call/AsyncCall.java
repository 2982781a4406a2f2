/*
 * Runs one queued HTTP call on a worker thread and delivers its outcome to an OkHttp Callback. run
 * renames the thread after the redacted request URL, starts the call's timeout, fetches the
 * response and passes it to onResponse, or an error to onFailure. On every path it then reports
 * completion to the client's dispatcher and restores the thread name.
 */
package app.net.call;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import log.Logger;
import okhttp3.Callback;
import okhttp3.Response;

public final class AsyncCall implements Runnable {
    public final RealCall call;
    /**
     * Starts at 0; volatile, so a replacement counter assigned here is seen by other threads.
     */
    public volatile AtomicInteger callsPerHost;
    public final Callback responseCallback;

    public AsyncCall(RealCall realCall, Callback callback) {
        this.call = realCall;
        this.responseCallback = callback;
        this.callsPerHost = new AtomicInteger(0);
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The redacted URL shows in thread dumps while the call runs; the outer finally puts the
        // old name back.
        String str = "OkHttp " + this.call.originalRequest.url().redact();
        RealCall realCall = this.call;
        Thread currentThread = Thread.currentThread();
        String name = currentThread.getName();
        currentThread.setName(str);
        try {
            // z turns true once a response exists; after that, an exception comes from the
            // callback rather than from the call.
            boolean z = false;
            realCall.timeout.enter();
            try {
                Response response = realCall.getResponse();
                z = true;
                this.responseCallback.onResponse(realCall, response);
            } catch (IOException e) {
                // An IOException thrown by onResponse is only logged, so a callback never gets
                // onFailure after onResponse for the same call.
                if (z) {
                    Logger logger = Logger.instance;
                    logger.log("Callback failure for " + RealCall.describe(realCall), 4, e);
                } else {
                    this.responseCallback.onFailure(realCall, e);
                }
            } catch (Throwable th) {
                // Any other throwable cancels the call. onFailure gets it wrapped in an
                // IOException only if no response had been delivered yet.
                realCall.cancel();
                if (!z) {
                    IOException iOException = new IOException("canceled due to " + th);
                    iOException.initCause(th);
                    this.responseCallback.onFailure(realCall, iOException);
                }
                // An InterruptedException is absorbed and the thread's interrupt flag is set
                // again; anything else propagates out of run.
                if (!(th instanceof InterruptedException)) {
                    throw th;
                }
                Thread.currentThread().interrupt();
            } finally {
                // This runs after the callback on every path, so the dispatcher learns the call is
                // finished even when run throws.
                realCall.client.dispatcher().finished$okhttp(this);
            }
        } finally {
            currentThread.setName(name);
        }
    }
}
