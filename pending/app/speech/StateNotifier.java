/*
 * Delivers a MembershipQuery to a ListenerDispatcher's FeedbackMode listener, gated by the
 * dispatcher's AdFormat state, with mode choosing the kind of delivery. Mode 0 is the terminal
 * delivery: under the lock it moves the state to TERMINAL and takes the listener, so at most one
 * terminal result goes out. Other modes deliver an intermediate result and leave the state
 * unchanged. Both drop the result once the state is TERMINAL, CANCELLED or CLOSED, and call
 * onResult after the lock is released so listener code runs without it.
 */
package app.speech;

public final class StateNotifier implements Runnable {
    public final int mode;
    public final MembershipQuery callback;
    public final ListenerDispatcher owner;

    public StateNotifier(ListenerDispatcher listenerDispatcher, MembershipQuery membershipQuery, int mode) {
        this.mode = mode;
        this.owner = listenerDispatcher;
        this.callback = membershipQuery;
    }

    @Override
    public final void run() {
        FeedbackMode feedbackMode;
        switch (this.mode) {
            case 0: {
                ListenerDispatcher listenerDispatcher = this.owner;
                MembershipQuery membershipQuery = this.callback;
                synchronized (listenerDispatcher.lock) {
                    AdFormat currentState = (AdFormat) listenerDispatcher.state;
                    // A second terminal call finds TERMINAL here and returns without delivering.
                    if (currentState == AdFormat.TERMINAL || currentState == AdFormat.CANCELLED || currentState == AdFormat.CLOSED) {
                        return;
                    } else {
                        listenerDispatcher.state = AdFormat.TERMINAL;
                        feedbackMode = listenerDispatcher.listener;
                    }
                }
                // With no listener the state has still moved to TERMINAL and the result is
                // dropped.
                if (feedbackMode != null) {
                    feedbackMode.onResult(membershipQuery);
                    return;
                }
                return;
            }
            default: {
                ListenerDispatcher listenerDispatcher = this.owner;
                MembershipQuery membershipQuery = this.callback;
                synchronized (listenerDispatcher.lock) {
                    // Listener and state are read together under the lock; a terminal transition
                    // after the lock is released does not stop this delivery.
                    feedbackMode = listenerDispatcher.listener;
                    AdFormat currentState = (AdFormat) listenerDispatcher.state;
                    if (currentState == AdFormat.TERMINAL || currentState == AdFormat.CANCELLED || currentState == AdFormat.CLOSED) {
                        feedbackMode = null;
                    }
                }
                if (feedbackMode != null) {
                    feedbackMode.onResult(membershipQuery);
                    return;
                }
                return;
            }
        }
    }
}
