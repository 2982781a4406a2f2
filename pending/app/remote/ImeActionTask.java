/*
 * Packages three ConsentFormObserver actions as a Function0 selected by kind. The actions are
 * logging a page lookup, resetting the session to loading, or setting the loading flag and
 * emitting an event.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ImeActionTask implements Function0 {
    public final int kind;
    public final ConsentFormObserver owner;

    public ImeActionTask(ConsentFormObserver observer, int i) {
        kind = i;
        owner = observer;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                owner.logger.invoke("IME.PageLookup");
                return Unit.INSTANCE;
            }
            // Clears the session id and time before publishing LoadingState, so onReset sees an
            // observer that is already cleared.
            case 1: {
                ConsentFormObserver observer = owner;
                observer.sessionId = null;
                observer.sessionTime = null;
                J3.n0_2 flow = observer.stateFlow;
                LoadingState loading = LoadingState.INSTANCE;
                flow.k(null, loading);
                observer.onReset.invoke();
                return Unit.INSTANCE;
            }
            // Any kind other than 0 or 1 sets loadingFlow to true first, and only then emits null
            // on eventChannel.
            default: {
                ConsentFormObserver manager = owner;
                J3.n0_2 stateFlow = manager.loadingFlow;
                Boolean trueValue = Boolean.TRUE;
                stateFlow.k(null, trueValue);
                manager.eventChannel.emit(null);
                return Unit.INSTANCE;
            }
        }
    }
}
