package com.valmetia.newime.app;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

/** Compose {@code DisposableEffect} scope that invokes the latest callback held in the state on dispose. */
public final class AppMemberOverlaysKt$MemberPurchaseOverlay$lambda$20$12$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final State state;

    public AppMemberOverlaysKt$MemberPurchaseOverlay$lambda$20$12$0$$inlined$onDispose$1(State state) {
        this.state = state;
    }

    /**
     * The state is read when dispose runs, so the callback most recently written to it runs, not
     * the one present when the effect began. The value must be a Function0, or the cast throws.
     */
    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        ((Function0) this.state.getValue()).invoke();
    }
}
