/*
 * Runs one of two closing steps for a XunfeiRecognizer request, chosen by kind. Kind 0 builds an
 * event from the recognizer config and delivers it as final to the request's listener. Other kinds
 * tear the request down in order: release the recorder, stop the bridge on a local abort, close
 * the bridge, dispose the recognizer if asked, then flush queued events. Whether that succeeds or
 * throws, it then clears stopLatch if it still points at this request's latch, counts that latch
 * down, and tells the engine gate whether the stop was clean.
 */
package app.speech;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.asr.EventFactory;
import app.ui3.CommonUtils;
import app.util.ResourceCloser;

public final class SessionCloser implements Function0 {
    public final int kind;
    public final XunfeiRecognizer client;
    public final RequestEntry state;

    public SessionCloser(XunfeiRecognizer xunfeiRecognizer, RequestEntry requestEntry, int kind) {
        this.kind = kind;
        this.client = xunfeiRecognizer;
        this.state = requestEntry;
    }

    @Override
    public final Object invoke() {
        Object closeResult;
        boolean cleanStop;
        Object stopResult;
        switch (this.kind) {
            case 0:
                XunfeiRecognizer.deliver$default(this.client, AsrEventMapper.toEvents(EventFactory.create(this.client.config, -1, null)), true, this.state.listener, 8);
                return Unit.INSTANCE;
            default:
                XunfeiRecognizer xunfeiRecognizer = this.client;
                RequestEntry entry = this.state;
                // Reported to the engine gate; stays true if releasing the recorder itself fails.
                cleanStop = true;
                try {
                    xunfeiRecognizer.releaseRecorder();
                    // A local abort counts as clean only when stop returns 0; a null result, a
                    // thrown error or any other code marks it unclean, while a missing bridge
                    // yields 0 and stays clean.
                    if (entry.localAbort) {
                        try {
                            PrepareModeTask bridge = entry.bridge;
                            stopResult = bridge != null ? Integer.valueOf(bridge.stop(StopReason.LOCAL_ABORT)) : Integer.valueOf(0);
                        } catch (Throwable error) {
                            stopResult = CommonUtils.toFailure(error);
                        }
                        if (stopResult instanceof Result.Failure) {
                            stopResult = null;
                        }
                        Integer num = (Integer) stopResult;
                        if (num == null || num.intValue() != 0) {
                            cleanStop = false;
                        }
                    }
                    try {
                        PrepareModeTask closingBridge = entry.bridge;
                        if (closingBridge != null) {
                            // A close failure is caught and only marks the stop unclean, so the
                            // later steps still run.
                            ResourceCloser.close(closingBridge);
                            closeResult = Unit.INSTANCE;
                        } else {
                            closeResult = null;
                        }
                    } catch (Throwable closeError) {
                        closeResult = CommonUtils.toFailure(closeError);
                    }
                    if (closeResult instanceof Result.Failure) {
                        cleanStop = false;
                    }
                    if (entry.closeRecorder) {
                        xunfeiRecognizer.dispose();
                    }
                    // Queued events go out as final; nothing is delivered when the list is empty.
                    if (!entry.events.isEmpty()) {
                        XunfeiRecognizer.deliver$default(xunfeiRecognizer, entry.events, true, entry.listener, 8);
                    }
                } catch (Throwable failure) {
                    // Compared before clearing so a latch installed by a newer request stays in
                    // place.
                    synchronized (xunfeiRecognizer.stateLock) {
                        if (xunfeiRecognizer.stopLatch == entry.done) {
                            xunfeiRecognizer.stopLatch = null;
                        }
                    }
                    // Counted down before the engine gate is told, so waiters on this request are
                    // released first.
                    entry.done.countDown();
                    xunfeiRecognizer.engineGate.stopOnError(cleanStop);
                    // The original failure is rethrown after the same cleanup as the normal path.
                    throw failure;
                }
                synchronized (xunfeiRecognizer.stateLock) {
                    if (xunfeiRecognizer.stopLatch == entry.done) {
                        xunfeiRecognizer.stopLatch = null;
                    }
                }
                entry.done.countDown();
                xunfeiRecognizer.engineGate.stopOnError(cleanStop);
                return Unit.INSTANCE;
        }
    }
}
