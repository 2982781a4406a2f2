/*
 * Turns one of two PhraseSyncManager cleanups into a Function0 picked by kind. One resets the
 * dialect on the mirror config, the other empties the cache.
 */
package app.remote;

import app.config2.AppConfigRepository;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StopCallbackAction implements Function0 {
    public final int kind;
    public final PhraseSyncManager owner;

    public StopCallbackAction(PhraseSyncManager manager, int i) {
        kind = i;
        owner = manager;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                AppConfigRepository ac = owner.mirror;
                // mirror may be null. In that case kind 0 does nothing and still returns Unit.
                if (ac != null) {
                    ac.setDialect(null);
                }
                return Unit.INSTANCE;
            }
            default: {
                PhraseSyncManager manager = owner;
                manager.cache.clear();
                return Unit.INSTANCE;
            }
        }
    }
}
