/*
 * Holds a set of providers and settings, with defaults filled in according to a bit mask given to
 * the constructor.
 */
package app.keyboard.ui;

import app.nordevex.MiscLambda;
import app.ui3.StateFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DefaultsHolder {
    public final boolean enabled;
    public final Function1 formatter;
    public final Function0 iconProvider;
    public final Function0 primaryProvider;
    public final Function0 secondaryProvider;
    public final Function0 tertiaryProvider;
    public final Function0 dismissAction;
    public final Long timeoutMillis;

    /**
     * Mask bits: 4 reuses primaryProvider as tertiaryProvider; 8, 16 and 64 replace formatter,
     * iconProvider and dismissAction with fixed objects; 32 nulls timeoutMillis; 128 clears
     * enabled. Example: mask 36 (4 + 32) gives tertiaryProvider equal to primaryProvider and a
     * null timeoutMillis, and leaves enabled true.
     */
    public DefaultsHolder(Function0 primaryProvider, Function0 secondaryProvider, FallbackAction tertiaryProvider, Function1 formatter, Function0 iconProvider, Long timeoutMillis, Function0 dismissAction, int mask) {
        if ((mask & 8) != 0) {
            formatter = new MiscLambda(24);
        }
        this.formatter = formatter;
        if ((mask & 16) != 0) {
            iconProvider = new StateFactory(20);
        }
        this.iconProvider = iconProvider;
        if ((mask & 64) != 0) {
            dismissAction = new androidx.navigation.internal.a_2(25);
        }
        this.primaryProvider = primaryProvider;
        this.secondaryProvider = secondaryProvider;
        this.tertiaryProvider = (mask & 4) != 0 ? primaryProvider : tertiaryProvider;
        this.timeoutMillis = (mask & 32) != 0 ? null : timeoutMillis;
        this.dismissAction = dismissAction;
        this.enabled = (mask & 128) == 0;
    }
}
