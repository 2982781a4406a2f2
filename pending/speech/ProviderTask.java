/*
 * Runs one lifecycle step of a SpeechProviderSession as a Function0, and kind picks the step: 0
 * shuts the delegate down, 1 stops it, any other kind opens a stream. Errors from shutdown are
 * swallowed. A failed stop marks the session unavailable and throws. A failed or rejected stream
 * open moves an INITIALIZING session to UNAVAILABLE and dispatches an AvailabilityChanged event
 * with no voices.
 */
package speech;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

import app.ui3.CommonUtils;

public final class ProviderTask implements Function0 {
    public final int kind;
    public final SpeechProviderSession owner;

    public ProviderTask(SpeechProviderSession speechProviderSession, int i) {
        this.kind = i;
        this.owner = speechProviderSession;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0: {
                SpeechProviderSession session = this.owner;
                try {
                    session.delegate.shutdown();
                } catch (Throwable th) {
                    CommonUtils.toFailure(th);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                SpeechProviderSession session = this.owner;
                try {
                    session.delegate.stop();
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = CommonUtils.toFailure(th);
                }
                // A failed stop marks the session unavailable and then becomes an
                // IllegalStateException, so the caller sees the failure.
                if (result instanceof Result.Failure) {
                    session.markUnavailable();
                    throw new IllegalStateException("Speech provider stop failed");
                }
                return Unit.INSTANCE;
            }
            default: {
                SpeechProviderSession session = this.owner;
                boolean initializing;
                // The state is read under the lock, but createStream is called outside it, so the
                // delegate call runs without holding the lock.
                synchronized (session.lock) {
                    initializing = session.state == ProviderState.INITIALIZING;
                }
                if (initializing) {
                    try {
                        result = session.delegate.createStream(new SpeechEventForwarder(session));
                    } catch (Throwable th) {
                        result = CommonUtils.toFailure(th);
                    }
                    // A thrown exception counts as REJECTED, so both go down the same path.
                    if (((result instanceof Result.Failure) ? FunctionReferenceAdapterResult.REJECTED : result) == FunctionReferenceAdapterResult.REJECTED) {
                        AvailabilityChanged availabilityChanged;
                        synchronized (session.lock) {
                            // The state is checked again because it may have changed while the
                            // lock was released during createStream; if it did, nothing is
                            // reported.
                            if (session.state != ProviderState.INITIALIZING) {
                                return Unit.INSTANCE;
                            }
                            session.state = ProviderState.UNAVAILABLE;
                            availabilityChanged = new AvailabilityChanged(ImeInitState.UNAVAILABLE, EmptyList.INSTANCE);
                        }
                        // The event is dispatched only after the lock is released.
                        session.dispatchEvent(availabilityChanged);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
