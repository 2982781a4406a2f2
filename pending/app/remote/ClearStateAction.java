/*
 * Wraps one of two ReplyService cache resets as a Function0. The kind value chooses which reset
 * runs later against that service.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClearStateAction implements Function0 {
    public final int kind;
    public final ReplyService owner;

    public ClearStateAction(ReplyService service, int i) {
        kind = i;
        owner = service;
    }

    @Override
    public final Object invoke() {
        // Kind 0 drops the cachedPersonas reference. Every other kind empties personaCache in
        // place.
        switch (kind) {
            case 0: {
                ReplyService service = owner;
                service.cachedPersonas = null;
                return Unit.INSTANCE;
            }
            default: {
                owner.personaCache.clear();
                return Unit.INSTANCE;
            }
        }
    }
}
