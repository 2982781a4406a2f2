/*
 * Carries the suspended progress of PhraseRepository.load. On resume it stores the value, sets
 * label's sign bit and calls load again with this object.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HomeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final PhraseRepository repository;
    /**
     * Slots for ClientSession values that load can keep while suspended. Nothing in this class
     * sets them.
     */
    public ClientSession session;
    public ClientSession nextSession;

    public HomeContinuation(PhraseRepository repo, ContinuationImpl c) {
        super(c);
        repository = repo;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        label |= Integer.MIN_VALUE;
        return repository.load(this);
    }
}
