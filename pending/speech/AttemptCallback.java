/*
 * Receives one provider attempt's result and does not handle it on the calling thread. Instead it
 * posts a DeferredAction to the manager's dispatcher, carrying the result with the slot, provider
 * and generation captured when this callback was built.
 */
package speech;

public final class AttemptCallback implements ResultListener2 {
    public final SpeechSessionManager owner;
    public final ProviderSlot slot;
    public final SpeechProviderSession provider;
    public final long generation;

    public AttemptCallback(SpeechSessionManager speechSessionManager, ProviderSlot providerSlot, SpeechProviderSession speechProviderSession, long generation) {
        this.owner = speechSessionManager;
        this.slot = providerSlot;
        this.provider = speechProviderSession;
        this.generation = generation;
    }

    @Override // speech.ResultListener2
    public final void onResult(ShowBlockReason out) {
        SpeechSessionManager speechSessionManager = this.owner;
        SerialExecutor serialExecutor = speechSessionManager.dispatcher;
        SpeechProviderSession speechProviderSession = this.provider;
        // This is the generation captured at construction, not the slot's current one, so a result
        // from an older attempt still carries its old generation.
        long generation = this.generation;
        ProviderSlot providerSlot = this.slot;
        serialExecutor.post(new DeferredAction(providerSlot, speechProviderSession, generation, speechSessionManager, out));
    }
}
