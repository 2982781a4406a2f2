package com.valmetia.newime.core.ui;

import androidx.lifecycle.compose.LifecycleStartStopEffectScope;
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult;

import resources.AdSessionHolder;

import app.ui3.CommonUtils;

/**
 * Stop-or-dispose hook that closes the held resource.
 */
public final class UiAnnouncementKt$DialogAnnouncementEffect$lambda$0$0$$inlined$onStopOrDispose$1 implements LifecycleStopOrDisposeEffectResult {
    public final AutoCloseable closeable;

    public UiAnnouncementKt$DialogAnnouncementEffect$lambda$0$0$$inlined$onStopOrDispose$1(LifecycleStartStopEffectScope lifecycleStartStopEffectScope, AutoCloseable closeable) {
        this.closeable = closeable;
    }

    @Override
    public final void runStopOrDisposeEffect() {
        // Any Throwable from closing is caught and passed to CommonUtils.toFailure, so a failing
        // close never leaves this lifecycle callback.
        try {
            AdSessionHolder.close(this.closeable);
        } catch (Throwable th) {
            CommonUtils.toFailure(th);
        }
    }
}
