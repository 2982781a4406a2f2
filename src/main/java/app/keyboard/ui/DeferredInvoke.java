/*
 * Deferred key callback that passes its stored LetterKeySpec to onKeyEvent when invoked and
 * returns Unit.
 */
package app.keyboard.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DeferredInvoke implements Function0 {
    /**
     * Chooses the branch in invoke: 0 takes the first branch and any other value the second. Each
     * branch forwards the same payload.
     */
    private final int phase;
    public final /* synthetic */ Function1 $onKeyEvent;
    public final /* synthetic */ LetterKeySpec $payload;

    public DeferredInvoke(Function1 onKeyEvent, LetterKeySpec letterKeySpec, int phase) {
        this.phase = phase;
        this.$onKeyEvent = onKeyEvent;
        this.$payload = letterKeySpec;
    }

    @Override
    public final Object invoke() {
        switch (this.phase) {
        case 0: {
            this.$onKeyEvent.invoke(this.$payload);
            return Unit.INSTANCE;
        }
        default: {
            this.$onKeyEvent.invoke(this.$payload);
            return Unit.INSTANCE;
        }
        }
    }
}
