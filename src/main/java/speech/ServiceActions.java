/*
 * Runs one SpeechSessionManager operation as a Function0, and kind picks it: 0 closes the manager,
 * 1 drops the pending engine, 2 cancels cloud work, and any other kind starts both engines once.
 * Kinds 0, 1 and 2 return at once if the manager is already closed. Every kind except 1 ends by
 * publishing state. All of them read and change the manager's fields directly, without taking a
 * lock.
 */
package speech;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

public final class ServiceActions implements Function0 {
    public final int kind;
    public final SpeechSessionManager owner;

    public ServiceActions(SpeechSessionManager speechSessionManager, int kind) {
        this.kind = kind;
        this.owner = speechSessionManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                SpeechSessionManager manager = this.owner;
                if (manager.closed) {
                    return Unit.INSTANCE;
                }
                // Setting closed first makes a repeated close, and any later kind 0, 1 or 2,
                // return at once.
                manager.closed = true;
                // The current attempt is detached before the engines close; its engine
                // is stopped after the pending engine is dropped.
                ProviderSlot currentSlot = manager.abortCurrent();
                ProviderSlot systemSlot = manager.systemEngine;
                SpeechSessionManager.closeSession(systemSlot);
                ProviderSlot cloudSlot = manager.cloudEngine;
                SpeechSessionManager.closeSession(cloudSlot);
                RecognitionEngine pendingEngine = manager.pendingEngine;
                if (pendingEngine != null) {
                    // Failures from shutdown and stop are swallowed so the rest of the
                    // teardown still runs.
                    try {
                        pendingEngine.shutdown();
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
                // pendingReset is cleared so that no deferred cloud reset is left after closing.
                manager.pendingEngine = null;
                manager.pendingReset = false;
                if (currentSlot != null) {
                    RecognitionEngine session = currentSlot.provider;
                    if (session != null) {
                        try {
                            session.stop();
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                    }
                }
                // Both slots are shut down and left CLOSED, with no voices and not ready, before
                // state is published.
                for (ProviderSlot slot : (List<ProviderSlot>) CollectionsKt.listOf(new ProviderSlot[]{systemSlot, cloudSlot})) {
                    SpeechSessionManager.shutdownEngine(slot);
                    slot.state = ImeInitState.CLOSED;
                    slot.voices = EmptyList.INSTANCE;
                    slot.ready = false;
                }
                manager.publishState();
                return Unit.INSTANCE;
            }
            case 1: {
                SpeechSessionManager manager = this.owner;
                if (manager.closed) {
                    return Unit.INSTANCE;
                }
                RecognitionEngine pendingEngine = manager.pendingEngine;
                if (pendingEngine != null) {
                    try {
                        pendingEngine.shutdown();
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
                manager.pendingEngine = null;
                SpeechAttempt current = manager.currentSession;
                // While the current attempt runs on the cloud provider, the reset is deferred by
                // setting pendingReset. Otherwise the engine is cleared and the queue is processed
                // now.
                if ((current != null ? current.getProviderId() : null) == ManagerId.CLOUD) {
                    manager.pendingReset = true;
                } else {
                    manager.pendingReset = false;
                    manager.setEngine(null);
                    manager.processQueue();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                SpeechSessionManager manager = this.owner;
                if (manager.closed) {
                    return Unit.INSTANCE;
                }
                ArrayDeque taskQueue = manager.taskQueue;
                ArrayList cloudRequests = new ArrayList();
                for (Object item : taskQueue) {
                    // Queued requests that prefer the cloud sink are collected first and removed
                    // together. Only then are they completed with false, so their callbacks run
                    // after the queue no longer holds them.
                    if (((SpeechRequest2) item).config.preferredSink == ManagerId.CLOUD) {
                        cloudRequests.add(item);
                    }
                }
                taskQueue.removeAll((Collection) CollectionsKt.toSet(cloudRequests));
                int size = cloudRequests.size();
                for (int i = 0; i < size; i++) {
                    ((SpeechRequest2) cloudRequests.get(i)).complete(false);
                }
                SpeechAttempt current = manager.currentSession;
                if (current != null) {
                    // The running attempt is cancelled only if its request prefers the cloud sink
                    // and names a source. When that yields a slot, the slot is finished.
                    if (current.getRequest().preferredSink != ManagerId.CLOUD) {
                        current = null;
                    }
                    if (current != null) {
                        SpeechRequest speechRequest = current.getRequest();
                        if (speechRequest != null) {
                            FeedbackType feedbackType = speechRequest.source;
                            if (feedbackType != null) {
                                ProviderSlot cancelled = manager.cancelForSource(feedbackType);
                                if (cancelled != null) {
                                    manager.finishSlot(cancelled);
                                }
                            }
                        }
                    }
                }
                manager.publishState();
                return Unit.INSTANCE;
            }
            default: {
                SpeechSessionManager manager = this.owner;
                // The active flag makes the engines start only once, system before cloud. Later
                // calls only publish state again.
                if (!manager.closed && !manager.active) {
                    manager.active = true;
                    manager.startEngine(manager.systemEngine);
                    manager.startEngine(manager.cloudEngine);
                }
                manager.publishState();
                return Unit.INSTANCE;
            }
        }
    }
}
