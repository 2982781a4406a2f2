/*
 * Detaches the lifecycle event observer from the lifecycle when the weekly activity panel's effect
 * is disposed. After that, the observer gets no events, whether the panel left composition or the
 * effect's keys changed.
 */
package com.valmetia.newime.feature.keyboard;

import keyboard.LifecycleEventDispatcher;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.Lifecycle;

public final class KeyboardReplyMemberPanelsKt$KeyboardWeeklyActivityPanel$lambda$16$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final Lifecycle lifecycle;
    public final LifecycleEventDispatcher observer;

    public KeyboardReplyMemberPanelsKt$KeyboardWeeklyActivityPanel$lambda$16$0$$inlined$onDispose$1(Lifecycle lifecycle, LifecycleEventDispatcher lifecycleEventDispatcher) {
        this.lifecycle = lifecycle;
        this.observer = lifecycleEventDispatcher;
    }

    @Override
    public final void dispose() {
        this.lifecycle.removeObserver(this.observer);
    }
}
