/*
 * A no-argument callback that boxes a fixed float on each call, hands it to a stored one-argument
 * function and ignores that function's result.
 */
package app.keyboard.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ValueChangeCallback implements Function0 {
    public final float $value;
    public final Function1 $callback;

    public ValueChangeCallback(float f, Function1 function1) {
        this.$value = f;
        this.$callback = function1;
    }

    @Override
    public final Object invoke() {
        Float fValueOf = Float.valueOf(this.$value);
        this.$callback.invoke(fValueOf);
        return f3.z_2.a;
    }
}
