/*
 * Pause-or-dispose result whose callback does nothing, for an effect that needs no cleanup on
 * pause or dispose.
 */
package com.valmetia.newime.app;

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult;

/** No-op pause-or-dispose effect result. */
public final class ValmetiaNewAppKt$ValmetiaNewApp$lambda$150$0$0$$inlined$onPauseOrDispose$1
        implements LifecyclePauseOrDisposeEffectResult {
    @Override // androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
    public void runPauseOrOnDisposeEffect() {
    }
}
