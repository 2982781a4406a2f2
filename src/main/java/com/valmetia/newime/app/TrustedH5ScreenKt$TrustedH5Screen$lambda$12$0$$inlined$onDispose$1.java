/*
 * On disposal, detaches a lifecycle observer from its owner's lifecycle and then destroys the held
 * TrustedWebViewHolder, releasing both together.
 */
package com.valmetia.newime.app;

import androidx.lifecycle.LifecycleEventObserver;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;

import app.ui3.TrustedWebViewHolder;

/**
 * Keeps the owner, observer and holder given at construction; dispose uses all three and holds no
 * other state.
 */
public final class TrustedH5ScreenKt$TrustedH5Screen$lambda$12$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final LifecycleOwner lifecycleOwner;
    public final LifecycleEventObserver observer;
    public final TrustedWebViewHolder resource;

    public TrustedH5ScreenKt$TrustedH5Screen$lambda$12$0$$inlined$onDispose$1(LifecycleOwner lifecycleOwner, LifecycleEventObserver lifecycleDispatcher, TrustedWebViewHolder trustedWebViewHolder) {
        this.lifecycleOwner = lifecycleOwner;
        this.observer = lifecycleDispatcher;
        this.resource = trustedWebViewHolder;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        // Removing the observer first means no lifecycle event reaches it after the holder is
        // destroyed on the next line.
        this.lifecycleOwner.getLifecycle().removeObserver(this.observer);
        this.resource.destroy();
    }
}
