/*
 * Pointer input handler, shared through one instance, that runs a ConsumePointerEventsSuspend
 * block inside awaitPointerEventScope.
 */
package app.keyboard.ui;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LongPressPointerHandler implements PointerInputEventHandler {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final LongPressPointerHandler instance = new LongPressPointerHandler();

    @Override
    public final Object invoke(PointerInputScope scope, Continuation continuation) {
        Object result = scope.awaitPointerEventScope(new ConsumePointerEventsSuspend(2, null), continuation);
        // When the scope suspends, the marker is returned unchanged so the coroutine can resume
        // later. Otherwise Unit ends the handler.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
