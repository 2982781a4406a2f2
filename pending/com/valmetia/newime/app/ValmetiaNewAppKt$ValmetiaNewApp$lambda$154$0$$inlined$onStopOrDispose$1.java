package com.valmetia.newime.app;

import androidx.lifecycle.compose.LifecycleStartStopEffectScope;
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult;

import util.Closeables;

import app.ui3.CommonUtils;

/** Compose {@code LifecycleStopOrDisposeEffectResult} holder that closes the resource on stop or dispose; a failure is handed to {@link CommonUtils}. */
public final class ValmetiaNewAppKt$ValmetiaNewApp$lambda$154$0$$inlined$onStopOrDispose$1 implements LifecycleStopOrDisposeEffectResult {
    public final AutoCloseable closeable;

    public ValmetiaNewAppKt$ValmetiaNewApp$lambda$154$0$$inlined$onStopOrDispose$1(LifecycleStartStopEffectScope lifecycleStartStopEffectScope, AutoCloseable closeable) {
        this.closeable = closeable;
    }

    @Override // androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
    public void runStopOrDisposeEffect() {
        // Any Throwable from closing is caught and handed to CommonUtils.toFailure, so a failed
        // close does not escape the stop or dispose callback.
        try {
            Closeables.closeSafely(this.closeable);
        } catch (Throwable th) {
            CommonUtils.toFailure(th);
        }
    }
}
