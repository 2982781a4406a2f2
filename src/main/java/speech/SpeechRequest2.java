package speech;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;


/**
 * Tracks one queued speech request: its config, its time window, its listeners and the callbacks
 * waiting for its outcome. The request's own onResult, when set, becomes the first callback.
 */
public final class SpeechRequest2 {
    public final ArrayList callbacks;
    public final SpeechRequest config;
    public final long endMs;
    public final Set listeners;
    public final Object options;
    public int pending;
    public Boolean result;
    public final long startMs;
    public boolean started;
    public boolean closed;

    public SpeechRequest2(long startMs, long endMs, SpeechRequest speechRequest, List list) {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        this.startMs = startMs;
        this.endMs = endMs;
        this.config = speechRequest;
        this.options = list;
        this.pending = 0;
        this.listeners = linkedHashSet;
        this.started = false;
        this.closed = false;
        ArrayList arrayList = new ArrayList();
        Function1 switchCallback = speechRequest.onResult;
        if (switchCallback != null) {
            arrayList.add(switchCallback);
        }
        this.callbacks = arrayList;
    }

    public final void complete(boolean out) {
        // Only the first complete() takes effect; later calls return at once, whatever value they
        // pass.
        if (this.result != null) {
            return;
        }
        this.result = Boolean.valueOf(out);
        ArrayList callbacks = this.callbacks;
        // Callbacks run from a copy taken before the list is cleared, so each runs at most once. A
        // callback added during the loop is not called by it.
        Iterable snapshot = new ArrayList(callbacks);
        callbacks.clear();
        for (Function1 function : (Iterable<Function1>) snapshot) {
            try {
                // An exception from one callback is ignored so the remaining callbacks still run.
                function.invoke(Boolean.valueOf(out));
            } catch (Throwable th) {
            }
        }
    }
}
