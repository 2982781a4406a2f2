/*
 * Pairs a volatile running flag with a CompletableDeferred<Long> created without a parent job.
 */
package app.ui3;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;

public final class ToggleHolder {
    public volatile boolean running;
    public final CompletableDeferred<Long> lock = CompletableDeferredKt.CompletableDeferred(null);
}
