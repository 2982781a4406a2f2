/*
 * On lifecycle pause or effect disposal, sets a boolean state to false and cancels any Job held in
 * a second state, then empties that state so a later resume starts without a stale job reference.
 */
package com.valmetia.newime.app;

import kotlinx.coroutines.Job;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult;
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope;

/** On lifecycle pause or dispose: resets the flag, then cancels and clears the pending job. */
public final class ValmetiaNewAppKt$ValmetiaNewApp$lambda$134$0$$inlined$onPauseOrDispose$1
        implements LifecyclePauseOrDisposeEffectResult {
    public final MutableState flagState;
    public final MutableState jobState;

    public ValmetiaNewAppKt$ValmetiaNewApp$lambda$134$0$$inlined$onPauseOrDispose$1(LifecycleResumePauseEffectScope lifecycleResumePauseEffectScope, MutableState mutableState, MutableState mutableState2) {
        this.flagState = mutableState;
        this.jobState = mutableState2;
    }

    @Override // androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
    public void runPauseOrOnDisposeEffect() {
        // The flag is reset before the job is cancelled, so it already reads false when the
        // cancellation runs.
        this.flagState.setValue(false);
        Job job = (Job) this.jobState.getValue();
        if (job != null) {
            // A null cause makes cancel use a default CancellationException.
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        // Cleared even when no job was present, leaving the state null in every case.
        this.jobState.setValue(null);
    }
}
