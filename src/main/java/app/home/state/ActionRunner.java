/*
 * Zero-argument function that, when invoked, calls callback with the stored Function0 itself, not
 * with the result of running it, and then returns Unit.
 */
package app.home.state;

// Lambda class that hands a stored function to a callback.
public final class ActionRunner implements kotlin.jvm.functions.Function0 {
    @Override public final Object invoke() {
        // Every case, including default, makes the same call, so index never changes the behaviour
        // and any int is accepted.
        switch (index) {
            case 0: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 1: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 2: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 3: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 4: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 5: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 6: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 7: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 8: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 9: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 10: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            case 11: callback.invoke(argument); return kotlin.Unit.INSTANCE;
            default: callback.invoke(argument); return kotlin.Unit.INSTANCE;
        }
    }
    /**
     * Read only by the switch in invoke.
     */
    public final int index;
    public final kotlin.jvm.functions.Function1 callback;
    /**
     * Passed whole to callback, so whether it ever runs depends on callback.
     */
    public final kotlin.jvm.functions.Function0 argument;
    public ActionRunner(kotlin.jvm.functions.Function1 callback, kotlin.jvm.functions.Function0 argument, int index) {
        this.index = index;
        this.callback = callback;
        this.argument = argument;
    }
}
