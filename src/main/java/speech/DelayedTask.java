/*
 * Resets a provider slot that is still INITIALIZING when this task runs. Any non-zero kind only
 * posts a kind-0 copy to the manager's dispatcher. Kind 0 does nothing if the manager is closed.
 * Otherwise it drops the slot's resource, resets its engine and processes the queue again, but
 * only while the slot keeps the generation captured here.
 */
package speech;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelayedTask implements Function0 {
    public final int kind;
    public final long generation;
    public final SpeechSessionManager owner;
    public final ProviderSlot slot;

    public DelayedTask(SpeechSessionManager speechSessionManager, ProviderSlot providerSlot, long generation, int kind) {
        this.kind = kind;
        this.owner = speechSessionManager;
        this.slot = providerSlot;
        this.generation = generation;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                SpeechSessionManager speechSessionManager = this.owner;
                if (!speechSessionManager.closed) {
                    ProviderSlot providerSlot = this.slot;
                    // The generation check turns a stale task into a no-op. For example, if
                    // generation 3 was captured and the slot is now at 4, nothing changes.
                    if (providerSlot.generation == this.generation && providerSlot.state == ImeInitState.INITIALIZING) {
                        providerSlot.resource = null;
                        SpeechSessionManager.resetEngine(providerSlot);
                        speechSessionManager.processQueue();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                SpeechSessionManager speechSessionManager = this.owner;
                speechSessionManager.dispatcher.post(new DelayedTask(speechSessionManager, this.slot, this.generation, 0));
                return Unit.INSTANCE;
            }
        }
    }
}
