/*
 * Runs one of two deferred steps on a ClickAction session, chosen by kind: kind 0 cancels an audio
 * recognition that is still starting, and any other kind asks the recognizer to stop and wait for
 * its final result. Both steps check and update session flags under the session's lock, then call
 * the AAIClient after unlocking, so a slow client call does not hold the lock. Once the
 * System.nanoTime deadline has passed, or the flags show the work was already done, the client is
 * not called; the stop step then returns STALE.
 */
package app.speech;

import com.tencent.aai.AAIClient;

import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import nordevex.runtime.AdCallbacks;
import app.ui3.CommonUtils;
import app.skin2.SkinPackageLoader;

public final class AbortAction implements Function0 {
    public final int kind;
    /**
     * Absolute System.nanoTime value; the client is called only while the clock is still before
     * it.
     */
    public final long deadline;
    public final ClickAction session;

    public AbortAction(ClickAction clickAction, long deadline, int kind) {
        this.kind = kind;
        this.session = clickAction;
        this.deadline = deadline;
    }

    @Override
    public final Object invoke() {
        // Stays FAILED when the stop call returns false or throws.
        ReportEffect reportEffect = ReportEffect.FAILED;
        switch (this.kind) {
            case 0: {
                ClickAction clickAction = this.session;
                ReentrantLock reentrantLock = clickAction.lock;
                AdCallbacks clientHandle;
                reentrantLock.lock();
                try {
                    // Setting startCancelled under the lock makes a repeated or late call pick a
                    // null handle and skip the cancel.
                    if (System.nanoTime() >= this.deadline || clickAction.startCancelled || !clickAction.released2) {
                        clientHandle = null;
                    } else {
                        clickAction.startCancelled = true;
                        clientHandle = clickAction.clientHandle;
                    }
                } finally {
                    reentrantLock.unlock();
                }
                if (clientHandle != null) {
                    // A failing cancel is caught and dropped so that releaseClient below still
                    // runs.
                    try {
                        ((AAIClient) ((SkinPackageLoader) clientHandle.owner).delegate).cancelAudioRecognize();
                    } catch (Throwable error) {
                        CommonUtils.toFailure(error);
                    }
                }
                // Runs whether or not a cancel was sent.
                clickAction.releaseClient();
                return Unit.INSTANCE;
            }
            default: {
                ClickAction clickAction = this.session;
                ReentrantLock reentrantLock = clickAction.lock;
                AdCallbacks callbacks = null;
                reentrantLock.lock();
                try {
                    // Claiming released under the lock lets only one caller reach
                    // stopAudioRecognize; a cancelled, closing or already released session gives
                    // STALE.
                    if (System.nanoTime() < this.deadline && !clickAction.cancelled && !clickAction.closeRequested && !clickAction.released) {
                        clickAction.released = true;
                        callbacks = clickAction.clientHandle;
                    }
                } finally {
                    reentrantLock.unlock();
                }
                if (callbacks == null) {
                    reportEffect = ReportEffect.STALE;
                } else {
                    try {
                        // True means the stop was accepted and the final result is still to come;
                        // false and a thrown error both fail the session with the same code and
                        // release the client on the worker.
                        if (((AAIClient) ((SkinPackageLoader) callbacks.owner).delegate).stopAudioRecognize()) {
                            reportEffect = ReportEffect.WAITING_FOR_FINAL;
                        } else {
                            ClickAction.failWith$default(clickAction, new ErrorResult("TENCENT_STOP_FAILED", "腾讯语音识别失败，请检查网络后重试。", (String) null), 6);
                            clickAction.releaseOnWorker();
                        }
                    } catch (Throwable error) {
                        ClickAction.failWith$default(clickAction, new ErrorResult("TENCENT_STOP_FAILED", "腾讯语音识别失败，请检查网络后重试。", (String) null), 6);
                        clickAction.releaseOnWorker();
                    }
                }
                return reportEffect;
            }
        }
    }
}
