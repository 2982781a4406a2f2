/*
 * Ends a managed web view's lifecycle tracking when its effect is disposed: the observer is
 * detached and the web view holder is marked inactive.
 */
package com.valmetia.newime.core.ui;

import app.ui2.LifecycleEventDispatcher;
import app.ui2.WebViewHolder;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.Lifecycle;

public final class ManagedWebViewKt$ManagedWebView$lambda$2$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final Lifecycle lifecycle;
    public final LifecycleEventDispatcher observer;
    public final WebViewHolder webViewHolder;

    public ManagedWebViewKt$ManagedWebView$lambda$2$0$$inlined$onDispose$1(Lifecycle lifecycle, LifecycleEventDispatcher lifecycleEventDispatcher, WebViewHolder webViewHolder) {
        this.lifecycle = lifecycle;
        this.observer = lifecycleEventDispatcher;
        this.webViewHolder = webViewHolder;
    }

    @Override
    public final void dispose() {
        this.lifecycle.removeObserver(this.observer);
        // The observer is removed first, so it receives no further lifecycle events once the
        // holder is set inactive.
        this.webViewHolder.setActive(false);
    }
}
