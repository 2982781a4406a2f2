/*
 * Suspend lambda that, when run, sets the loaded state to false if no PhraseGroupConfig was
 * captured and otherwise leaves that state unchanged. It has no suspension point, so it finishes
 * in one step.
 */
package app.home.state;

import app.config2.PhraseGroupConfig;
import app.ui3.CommonUtils;

// Suspend lambda run as a coroutine.
public final class NullCheckCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    @Override public final Object invokeSuspend(Object value) {kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes to CommonUtils.throwIfFailed before any state is touched.
        CommonUtils.throwIfFailed(value);
        if (source == null) {
            loaded.setValue(false);
        }
        return kotlin.Unit.INSTANCE;
    }
    public final PhraseGroupConfig source;
    public final androidx.compose.runtime.MutableState loaded;
    /**
     * Returns a fresh instance holding the same captured values, so each start runs with its own
     * continuation.
     */
    @Override public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation<?> continuation) {
        return new NullCheckCoroutine(source, loaded, continuation);
    }
    /**
     * Each call builds a new instance through create and runs its body at once with Unit as the
     * resume value.
     */
    @Override public final Object invoke(Object scope, Object continuation) {
        return ((NullCheckCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation<?>) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }
    public NullCheckCoroutine(PhraseGroupConfig source, androidx.compose.runtime.MutableState loaded, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.source = source;
        this.loaded = loaded;
    }
}
