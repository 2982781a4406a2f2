/*
 * Runs $action only when $condition returns true. The value passed to $action is the $value
 * Function0 object itself, not the result of calling it. The three discriminator branches behave
 * identically.
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConditionalInvoker implements Function0<Unit> {
    public final int discriminator$0;
    public final Function0<Boolean> $condition;
    public final Function1<Object, Unit> $action;
    public final Function0<Object> $value;

    public ConditionalInvoker(Function0 condition, Function1 function1, Function0 function0, int i) {
        this.discriminator$0 = i;
        this.$condition = condition;
        this.$action = function1;
        this.$value = function0;
    }

    @Override
    public final Unit invoke() {
        switch (this.discriminator$0) {
            case 0:
                // $condition is evaluated on each invoke. A null Boolean result throws on
                // unboxing, and $value itself is never invoked here.
                if (this.$condition.invoke().booleanValue()) {
                    this.$action.invoke(this.$value);
                }
                return Unit.INSTANCE;
            case 1:
                if (this.$condition.invoke().booleanValue()) {
                    this.$action.invoke(this.$value);
                }
                return Unit.INSTANCE;
            default:
                if (this.$condition.invoke().booleanValue()) {
                    this.$action.invoke(this.$value);
                }
                return Unit.INSTANCE;
        }
    }
}
