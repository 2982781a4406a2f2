package com.valmetia.newime.app;

import app.ui2.FeedbackState;

import androidx.compose.runtime.DisposableEffectResult;

/** Compose {@code DisposableEffect} scope that clears the feedback state on dispose. */
public final class PhotoReadScreenKt$PhotoReadContent$lambda$1$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final FeedbackState callback;

    public PhotoReadScreenKt$PhotoReadContent$lambda$1$0$$inlined$onDispose$1(FeedbackState feedbackState) {
        this.callback = feedbackState;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        // Runs unconditionally when the content leaves composition or the effect restarts, unlike
        // the flag-gated variants in ValmetiaNewApp.
        this.callback.clear();
    }
}
