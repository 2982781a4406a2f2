/*
 * Wraps one of two tasks as a Callable, picked by mode. Mode 0 brackets a Function0 for a
 * XunfeiRecognizer: onEvent gets the session id with TRUE before the function runs and with FALSE
 * after it. Other modes pass a completion future and a handwriting request to
 * GoogleOfflineHandwritingRecognizer.runRecognition and return its result.
 */
package app.speech;

import com.jalvivel.contracts.HandwritingRequest;
import com.jalvivel.handwriting.runtime.internal.GoogleOfflineHandwritingRecognizer;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class FlaggedCallable implements Callable {
    public final AutoCloseable owner;
    /**
     * arg1 and arg2 change type with mode: session id and function for 0, future and request
     * otherwise.
     */
    public final Object arg1;
    public final Object arg2;
    public final int mode;

    public FlaggedCallable(AutoCloseable autoCloseable, Object obj, Object obj2, int mode) {
        this.mode = mode;
        this.owner = autoCloseable;
        this.arg1 = obj;
        this.arg2 = obj2;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            case 0:
                Function0 binding = (Function0) this.arg2;
                Function2 onEvent = ((XunfeiRecognizer) this.owner).onEvent;
                Boolean bool = Boolean.TRUE;
                String sessionId = (String) this.arg1;
                onEvent.invoke(sessionId, bool);
                try {
                    binding.invoke();
                    return Unit.INSTANCE;
                } finally {
                    // In finally so the FALSE call still happens when the function throws.
                    onEvent.invoke(sessionId, Boolean.FALSE);
                }
            default:
                CompletableFuture completion = (CompletableFuture) this.arg1;
                HandwritingRequest request = (HandwritingRequest) this.arg2;
                return GoogleOfflineHandwritingRecognizer.runRecognition((GoogleOfflineHandwritingRecognizer) this.owner, completion, request);
        }
    }
}
