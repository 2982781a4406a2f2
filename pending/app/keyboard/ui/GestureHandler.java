/*
 * Pointer input handler that runs a TapGestureCoroutine for every gesture through
 * awaitEachGesture. It gives the coroutine the five State holders captured at construction.
 */
package app.keyboard.ui;

import androidx.compose.foundation.gestures.ForEachGestureKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

public final class GestureHandler implements PointerInputEventHandler {

    public final State offsetState;

    public final State radiusState;

    public final State scaleState;

    public final State alphaState;

    public final State enabledState;

    public GestureHandler(State offsetState, State radiusState, State scaleState, State alphaState, State enabledState) {
        this.offsetState = offsetState;
        this.radiusState = radiusState;
        this.scaleState = scaleState;
        this.alphaState = alphaState;
        this.enabledState = enabledState;
    }

    @Override
    public final Object invoke(PointerInputScope scope, l3.c_2 continuation) {
        Object result = ForEachGestureKt.awaitEachGesture(scope, new TapGestureCoroutine(this.offsetState, this.radiusState, this.scaleState, this.alphaState, this.enabledState, null), continuation);
        // The suspension marker is passed straight back so the caller knows the gesture loop has
        // not yet finished; any other result is replaced by f3.z_2.a.
        if (result == m3.a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return f3.z_2.a;
    }
}
