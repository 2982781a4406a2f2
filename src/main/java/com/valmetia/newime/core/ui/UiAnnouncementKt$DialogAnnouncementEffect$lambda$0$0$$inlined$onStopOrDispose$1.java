/*
 * Closes the announcement's resource when the lifecycle stops or the effect is disposed.
 */
package com.valmetia.newime.core.ui;

import androidx.lifecycle.compose.LifecycleStartStopEffectScope;
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult;

import app.ui3.DelayedHandlerTask;

public final class UiAnnouncementKt$DialogAnnouncementEffect$lambda$0$0$$inlined$onStopOrDispose$1 implements LifecycleStopOrDisposeEffectResult {
    /**
     * Set once at construction, so every stop or dispose of this result closes this same instance.
     */
    public final AutoCloseable closeable;

    public UiAnnouncementKt$DialogAnnouncementEffect$lambda$0$0$$inlined$onStopOrDispose$1(LifecycleStartStopEffectScope lifecycleStartStopEffectScope, AutoCloseable closeable) {
        this.closeable = closeable;
    }

    @Override
    public final void runStopOrDisposeEffect() {
        // Any Throwable from closing is caught, so a failing close never leaves this lifecycle
        // callback.
        DelayedHandlerTask.closeQuietly(this.closeable);
    }
}
