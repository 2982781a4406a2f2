/*
 * Cleanup for a setting slider draft: on dispose it stops observing the owner's lifecycle, then
 * calls notifyIfChanged on the draft.
 */
package com.valmetia.newime.core.ui;

import app.ui2.IntStateWatcher;
import androidx.lifecycle.LifecycleEventObserver;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;

public final class SettingSliderDraftKt$rememberSettingSliderDraft$lambda$4$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final IntStateWatcher draft;
    public final LifecycleEventObserver observer;
    public final LifecycleOwner owner;

    public SettingSliderDraftKt$rememberSettingSliderDraft$lambda$4$0$$inlined$onDispose$1(LifecycleOwner lifecycleOwner, LifecycleEventObserver lifecycleDispatcher, IntStateWatcher intStateWatcher) {
        this.owner = lifecycleOwner;
        this.observer = lifecycleDispatcher;
        this.draft = intStateWatcher;
    }

    @Override
    public final void dispose() {
        // The lifecycle is looked up from the owner at dispose time rather than stored, so the
        // observer is removed from the owner's current lifecycle.
        this.owner.getLifecycle().removeObserver(this.observer);
        this.draft.notifyIfChanged();
    }
}
