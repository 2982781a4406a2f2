/*
 * Applies a newly loaded session to a ConsentFormObserver as one deferred Function0. It records
 * the id and time, publishes LoadedState and fires both change callbacks. It then stores the
 * label, expiry and version and increments the counter. All values are captured at construction,
 * so each invoke replays the same update.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SessionUpdateAction implements Function0 {
    public final Object extra;
    public final Object first;
    public final long version;
    public final ConsentFormObserver owner;
    public final String text;
    public final long timeOne;
    public final Long timeTwo;

    /**
     * The second object parameter is stored as extra and reaches onExtraChanged, while first is
     * wrapped in LoadedState and passed to onSessionChanged.
     */
    public SessionUpdateAction(ConsentFormObserver observer, String text, long timeOne, Object first, Object second, Long timeTwo, long version) {
        owner = observer;
        this.text = text;
        this.timeOne = timeOne;
        this.first = first;
        extra = second;
        this.timeTwo = timeTwo;
        this.version = version;
    }

    @Override
    public final Object invoke() {
        ConsentFormObserver observer = owner;
        String id = text;
        long timeOne = this.timeOne;
        Object first = this.first;
        Object second = extra;
        Long timeTwo = this.timeTwo;
        long version = this.version;

        observer.sessionId = id;
        observer.sessionTime = timeOne;

        J3.n0_2 flow = observer.stateFlow;
        LoadedState loaded = new LoadedState(first);

        flow.k(null, loaded);

        observer.onSessionChanged.invoke(first, timeOne, id);
        observer.onExtraChanged.invoke(second);

        observer.sessionLabel = id;
        observer.expiry = timeTwo;
        observer.version = version;
        observer.counter.incrementAndGet();

        return Unit.INSTANCE;
    }
}
