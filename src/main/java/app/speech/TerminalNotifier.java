/*
 * Delivers a MembershipQuery to a ListenerDispatcher's listener according to its RecognizerState,
 * gated as in StateNotifier but with the modes reversed. Mode 0 delivers an intermediate result
 * and leaves the state alone. Other modes make the terminal delivery, moving the state to TERMINAL
 * under the lock so only the first such call gets through. Both drop the result once the state is
 * TERMINAL, CANCELLED or CLOSED, and invoke onResult after the lock is released.
 */
package app.speech;

public final class TerminalNotifier implements Runnable {
    public final int mode;
    public final MembershipQuery callback;
    public final ListenerDispatcher owner;

    public TerminalNotifier(ListenerDispatcher listenerDispatcher, MembershipQuery membershipQuery, int mode) {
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
                    RecognizerState currentState = (RecognizerState) listenerDispatcher.state;
                    RecognizerState terminal = RecognizerState.TERMINAL;
                    // Listener and state are taken together under the lock; a terminal transition
                    // after release does not cancel this delivery.
                    feedbackMode = (currentState == terminal || currentState == RecognizerState.CANCELLED || currentState == RecognizerState.CLOSED) ? null : listenerDispatcher.listener;
                }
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
                    RecognizerState currentState = (RecognizerState) listenerDispatcher.state;
                    RecognizerState terminal = RecognizerState.TERMINAL;
                    if (currentState != terminal && currentState != RecognizerState.CANCELLED && currentState != RecognizerState.CLOSED) {
                        // Set before onResult runs, so a later notifier for this dispatcher sees
                        // TERMINAL and drops its result.
                        listenerDispatcher.state = terminal;
                        feedbackMode = listenerDispatcher.listener;
                    } else {
                        // Already finished: returns without touching the state or calling the
                        // listener.
                        return;
                    }
                }
                // With no listener the state still becomes TERMINAL and the result is dropped.
                if (feedbackMode != null) {
                    feedbackMode.onResult(membershipQuery);
                    return;
                }
                return;
            }
        }
    }
}
