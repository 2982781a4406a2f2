/*
 * Resets a shared atomic flag to false when the skin plan persistence effect is disposed. Any
 * thread holding the same AtomicBoolean sees the new value.
 */
package com.valmetia.newime.feature.keyboard;

import androidx.compose.runtime.DisposableEffectResult;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SkinVisualAssetsKt$rememberSkinPlanPersistenceModifier$lambda$2$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final AtomicBoolean disposedFlag;

    public SkinVisualAssetsKt$rememberSkinPlanPersistenceModifier$lambda$2$0$$inlined$onDispose$1(AtomicBoolean atomicBoolean) {
        this.disposedFlag = atomicBoolean;
    }

    @Override
    public final void dispose() {
        this.disposedFlag.set(false);
    }
}
