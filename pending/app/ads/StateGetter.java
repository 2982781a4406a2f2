/*
 * A zero-argument getter over an AdLoader2. id 0 returns its active value and any other id returns
 * its initialized value.
 */
package app.ads;

import kotlin.jvm.functions.Function0;

public final class StateGetter implements Function0 {
    public final int id;
    public final AdLoader2 source;

    public StateGetter(AdLoader2 source, int id) {
        this.id = id;
        this.source = source;
        return;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return this.source.active;
            default:
                return this.source.initialized;
        }
    }
}
