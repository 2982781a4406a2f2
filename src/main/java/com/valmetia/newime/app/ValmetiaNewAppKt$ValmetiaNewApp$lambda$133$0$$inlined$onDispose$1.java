/*
 * Calls stop on the held NetworkMonitor when the composition effect is disposed or restarted; each
 * dispose stops it again, without checking its state first.
 */
package com.valmetia.newime.app;

import androidx.compose.runtime.DisposableEffectResult;

import app.config2.NetworkMonitor;

/** Compose {@code DisposableEffect} scope that stops the monitor on dispose. */
public final class ValmetiaNewAppKt$ValmetiaNewApp$lambda$133$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final NetworkMonitor handle;

    public ValmetiaNewAppKt$ValmetiaNewApp$lambda$133$0$$inlined$onDispose$1(NetworkMonitor connectivityMonitor) {
        this.handle = connectivityMonitor;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        this.handle.stop();
    }
}
