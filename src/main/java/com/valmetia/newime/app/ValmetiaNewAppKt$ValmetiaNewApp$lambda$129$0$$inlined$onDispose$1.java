/*
 * Clears a FeedbackState on dispose, but only if the flag captured at construction was true; the
 * flag is final, so later changes to its source do not affect this instance.
 */
package com.valmetia.newime.app;

import app.ui2.FeedbackState;

import androidx.compose.runtime.DisposableEffectResult;

/** Compose {@code DisposableEffect} scope that clears the feedback state on dispose when enabled. */
public final class ValmetiaNewAppKt$ValmetiaNewApp$lambda$129$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final FeedbackState callback;
    public final boolean enabled;

    public ValmetiaNewAppKt$ValmetiaNewApp$lambda$129$0$$inlined$onDispose$1(boolean z, FeedbackState feedbackState) {
        this.enabled = z;
        this.callback = feedbackState;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        // With enabled false, dispose does nothing and the state keeps its contents.
        if (this.enabled) {
            this.callback.clear();
        }
    }
}
