/*
 * Routes events from one RecognitionEngine into CloudSpeechService. Each event is checked against
 * the service's pending start under the service lock and dispatched only after the lock is
 * released. Availability changes update the engine's ChildState and may fail the pending attempt.
 * Started passes only for the pending attempt. Completed, Error and Stopped clear the pending
 * attempt when they match it. Authorization refresh requests are forwarded unchanged.
 */
package speech;

import java.util.List;

public final class AttemptEventListener implements ResultListener2 {
    public final CloudSpeechService owner;
    public final RecognitionEngine provider;

    public AttemptEventListener(CloudSpeechService cloudSpeechService, RecognitionEngine recognitionEngine) {
        this.owner = cloudSpeechService;
        this.provider = recognitionEngine;
    }

    @Override // speech.ResultListener2
    public final void onResult(SpeechEvent out) {
        CloudSpeechService cloudSpeechService = this.owner;
        RecognitionEngine recognitionEngine = this.provider;
        if (out instanceof AvailabilityChanged) {
            AvailabilityChanged availabilityChanged = (AvailabilityChanged) out;
            Error error = null;
            AvailabilityChanged availability;
            synchronized (cloudSpeechService.lock) {
                // Events are ignored once the service is closed or when they come from an engine
                // it no longer tracks.
                if (cloudSpeechService.state == ServiceState.CLOSED || !cloudSpeechService.states.containsKey(recognitionEngine)) {
                    return;
                }
                cloudSpeechService.states.put(recognitionEngine, new ChildState(availabilityChanged.state, (List) availabilityChanged.voices));
                ActiveAttempt2 activeAttempt2 = cloudSpeechService.pendingStart;
                if (activeAttempt2 != null) {
                    // The pending attempt fails only when it runs on this engine and the new state
                    // is in unavailableStates. In that case it is cleared and an Error with its
                    // attempt id is queued.
                    if (activeAttempt2.provider != recognitionEngine || !CloudSpeechService.unavailableStates.contains(availabilityChanged.state)) {
                        activeAttempt2 = null;
                    }
                    if (activeAttempt2 != null) {
                        cloudSpeechService.pendingStart = null;
                        error = new Error(activeAttempt2.attemptId);
                    }
                }
                // Availability is computed under the lock and dispatched after it, and only when
                // it is not null.
                availability = cloudSpeechService.computeAvailability();
            }
            // The Error for the failed attempt goes out before the availability update.
            if (error != null) {
                cloudSpeechService.dispatch(error);
            }
            if (availability != null) {
                cloudSpeechService.dispatch(availability);
                return;
            }
            return;
        }
        if (!(out instanceof Completed) && !(out instanceof Error) && !(out instanceof Stopped)) {
            if (!(out instanceof Started)) {
                if (out instanceof AuthorizationRefreshRequired) {
                    cloudSpeechService.dispatch(out);
                    return;
                }
                // Any other event type throws NoWhenBranchMatchedException.
                throw new kotlin.NoWhenBranchMatchedException();
            }
            Started startedEvent = (Started) out;
            boolean matches;
            synchronized (cloudSpeechService.lock) {
                ActiveAttempt2 activeAttempt2 = cloudSpeechService.pendingStart;
                // A Started event for anything but the pending attempt on this engine is dropped,
                // and pendingStart is left unchanged.
                matches = cloudSpeechService.state != ServiceState.CLOSED && (activeAttempt2 != null ? activeAttempt2.provider : null) == recognitionEngine && activeAttempt2.attemptId.equals(startedEvent.attemptId);
            }
            if (matches) {
                cloudSpeechService.dispatch(startedEvent);
            }
            return;
        }
        synchronized (cloudSpeechService.lock) {
            if (cloudSpeechService.state == ServiceState.CLOSED) {
                return;
            }
            // A terminal event clears pendingStart and is dispatched only when both engine and
            // attempt id match, so a late event from an earlier attempt is dropped.
            String key = CloudSpeechService.extractKey(out);
            ActiveAttempt2 activeAttempt2 = cloudSpeechService.pendingStart;
            if (activeAttempt2 == null || activeAttempt2.provider != recognitionEngine || !activeAttempt2.attemptId.equals(key)) {
                return;
            }
            cloudSpeechService.pendingStart = null;
        }
        cloudSpeechService.dispatch(out);
    }
}
