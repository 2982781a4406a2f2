/*
 * Sets a boolean MutableState to false whenever the lifecycle pauses or the effect leaves
 * composition, so after any pause the flag reads false until other code sets it again.
 */
package com.valmetia.newime.app;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult;
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope;

/** Setup flow: resets the flag state to false on lifecycle pause or dispose. */
public final class SetupScreensKt$SetupRoute$lambda$10$0$$inlined$onPauseOrDispose$1 implements LifecyclePauseOrDisposeEffectResult {
    public final MutableState flagState;

    /**
     * The effect scope is not stored; only the state is kept, and every pause or dispose writes
     * false to it.
     */
    public SetupScreensKt$SetupRoute$lambda$10$0$$inlined$onPauseOrDispose$1(LifecycleResumePauseEffectScope lifecycleResumePauseEffectScope, MutableState mutableState){
        this.flagState = mutableState;
    }

    @Override // androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
    public void runPauseOrOnDisposeEffect() {
        this.flagState.setValue(false);
    }
}
