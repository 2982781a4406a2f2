/*
 * Pointer input handler that runs a PointerGestureCoroutine through CoroutineBuilders.runScoped,
 * with the pointer scope, one-shot callback, enabled flag and toggle State. $enabled is fixed at
 * construction, so changing it takes a new handler.
 */
package app.keyboard.ui;

import androidx.compose.runtime.State;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import app.coroutines.scope.CoroutineBuilders;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class KeyboardPointerInputHandler implements PointerInputEventHandler {
    public final OneShotCallback $state;
    public final boolean $enabled;
    public final State $onToggleState;

    public KeyboardPointerInputHandler(OneShotCallback state, boolean enabled, State onToggleState) {
        this.$state = state;
        this.$enabled = enabled;
        this.$onToggleState = onToggleState;
    }

    @Override
    public final Object invoke(PointerInputScope pointerInputScope, Continuation continuation) {
        Object result = CoroutineBuilders.runScoped(new PointerGestureCoroutine(pointerInputScope, this.$state, this.$enabled, this.$onToggleState, null), continuation);
        // COROUTINE_SUSPENDED is passed straight back so the caller suspends, and any finished
        // result is collapsed to Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
