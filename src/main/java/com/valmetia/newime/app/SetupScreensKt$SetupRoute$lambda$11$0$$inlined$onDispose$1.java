/*
 * Unregisters a VipStatusObserver from a ContentResolver when the composition effect is disposed
 * or restarted, so the observer receives no change callbacks through that resolver afterwards.
 */
package com.valmetia.newime.app;

import android.content.ContentResolver;

import androidx.compose.runtime.DisposableEffectResult;

import app.ui3.VipStatusObserver;

/** Setup flow: unregisters the content observer on dispose. */
public final class SetupScreensKt$SetupRoute$lambda$11$0$$inlined$onDispose$1 implements DisposableEffectResult {
    /**
     * Must be the resolver the observer was registered on for the unregister call to take effect.
     */
    public final ContentResolver resolver;
    public final VipStatusObserver observer;

    public SetupScreensKt$SetupRoute$lambda$11$0$$inlined$onDispose$1(ContentResolver contentResolver, VipStatusObserver vipStatusObserver){
        this.resolver = contentResolver;
        this.observer = vipStatusObserver;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        this.resolver.unregisterContentObserver(this.observer);
    }
}
