package com.valmetia.newime.app;

import androidx.lifecycle.compose.LifecycleStartStopEffectScope;
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult;

import app.ui3.DelayedHandlerTask;

/** Compose {@code LifecycleStopOrDisposeEffectResult} holder that closes the resource on stop or dispose; a failure is dropped. */
public final class ValmetiaNewAppKt$ValmetiaNewApp$lambda$154$0$$inlined$onStopOrDispose$1 implements LifecycleStopOrDisposeEffectResult {
    public final AutoCloseable closeable;

    public ValmetiaNewAppKt$ValmetiaNewApp$lambda$154$0$$inlined$onStopOrDispose$1(LifecycleStartStopEffectScope lifecycleStartStopEffectScope, AutoCloseable closeable) {
        this.closeable = closeable;
    }

    @Override // androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
    public void runStopOrDisposeEffect() {
        // Any Throwable from closing is caught, so a failed close does not escape the stop or
        // dispose callback.
        DelayedHandlerTask.closeQuietly(this.closeable);
    }
}
