/*
 * Suspend lambda that recomputes a tutorial message. It reads the current boolean in enabled, gets
 * the matching text from tutorialErrorMessage using input and that flag, and stores the result in
 * label. No step suspends, so it completes on its first run.
 */
package app.home.state;

import app.ui3.CommonUtils;

// Suspend lambda run as a coroutine.
public final class LabelCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    @Override public final Object invokeSuspend(Object value) {kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(value);

        // The cast unboxes the stored Boolean, so the enabled state must hold a non-null Boolean
        // or this line throws.
        boolean online = (boolean)enabled.getValue();
        String result = VoiceReadingComposables.tutorialErrorMessage(input, online);
        label.setValue(result);
        return kotlin.Unit.INSTANCE;
    }
    public final String input;
    public final androidx.compose.runtime.MutableState enabled;
    public final androidx.compose.runtime.MutableState label;
    /**
     * Copies the three captured values into a fresh instance for each start.
     */
    @Override public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation<?> continuation) {
        return new LabelCoroutine(input, enabled, label, continuation);
    }
    @Override public final Object invoke(Object scope, Object continuation) {
        return ((LabelCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation<?>) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }
    public LabelCoroutine(String input, androidx.compose.runtime.MutableState enabled, androidx.compose.runtime.MutableState label, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.input = input;
        this.enabled = enabled;
        this.label = label;
    }
}
