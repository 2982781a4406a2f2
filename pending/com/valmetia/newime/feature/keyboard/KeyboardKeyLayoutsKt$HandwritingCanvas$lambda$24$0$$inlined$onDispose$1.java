/*
 * Disposal callback for the handwriting canvas: when the effect is torn down, it passes the
 * recorded timestamp to the current handwriting learning listener, but only if both are present.
 */
package com.valmetia.newime.feature.keyboard;

import app.keyboard.ui.HandwritingLearningCallbacks;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

public final class KeyboardKeyLayoutsKt$HandwritingCanvas$lambda$24$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final State listenerState;
    public final MutableState timestampState;

    public KeyboardKeyLayoutsKt$HandwritingCanvas$lambda$24$0$$inlined$onDispose$1(MutableState mutableState, State state) {
        this.timestampState = mutableState;
        this.listenerState = state;
    }

    @Override
    public final void dispose() {
        // Both states are read when dispose runs, so the latest timestamp and listener are used.
        // If either is null, nothing is reported. For example, a stored 1200L reaches
        // onCanvasDisposed as 1200.
        Long l = (Long) this.timestampState.getValue();
        if (l != null) {
            long longValue = l.longValue();
            HandwritingLearningCallbacks handwritingLearningCallbacks = (HandwritingLearningCallbacks) this.listenerState.getValue();
            if (handwritingLearningCallbacks != null) {
                handwritingLearningCallbacks.onCanvasDisposed.invoke(longValue);
            }
        }
    }
}
