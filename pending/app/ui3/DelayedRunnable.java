/*
 * Runnable posted with a mode, a long value and a target object; the mode picks one of four
 * actions and decides what type target is cast to. Modes 0 to 2 work on a ComposeImeService: a
 * delayed check, first-draw handling gated by the draw gate, and a mode-prepared step that applies
 * only to the current session generation.
 */
package app.ui3;

import app.coroutines.scope.LazyDownloadJob;
import app.sdk.SdkManager;

import com.valmetia.newime.app.ComposeImeService;

public final class DelayedRunnable implements Runnable {
    public final int mode;
    public final long value;
    public final Object target;

    /**
     * Shortcut for mode 2, where the long is compared against sessionGeneration.
     */
    public DelayedRunnable(final long timerId, final ComposeImeService state) {
        this.mode = 2;
        this.value = timerId;
        this.target = state;
    }

    public DelayedRunnable(final Object target, final long value, final int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ((ComposeImeService) this.target).runDelayedCheck(this.value);
                return;
            }
            case 1: {
                final ComposeImeService service = (ComposeImeService) this.target;
                // Runs only while the input view is active and drawGate.onDrawn accepts the value.
                // The elapsed clock is stamped into sdkManager.holder only while that is still
                // null, so the earliest time is kept. pendingJob is then cancelled and cleared
                // before the voice-ready job starts.
                if (service.inputViewActive && service.drawGate.onDrawn(this.value)) {
                    final SdkManager manager = service.sdkManager;
                    if ((Long) manager.holder == null) {
                        manager.holder = (Long) ElapsedClock.ELAPSED_REALTIME.invoke();
                    }
                    final LazyDownloadJob job = service.pendingJob;
                    if (job != null) {
                        job.cancel(null);
                    }
                    service.pendingJob = null;
                    ComposeImeService.traceStartup("first_draw");
                    service.startVoiceReadyJob();
                }
                return;
            }
            case 2: {
                final long value = this.value;
                final ComposeImeService target = (ComposeImeService) this.target;
                // When value no longer equals sessionGeneration, the runnable belongs to an older
                // session and does nothing, so a late post cannot mark a newer session's engine
                // ready.
                if (value == target.sessionGeneration && target.inputViewActive) {
                    target.engineReady = true;
                    ComposeImeService.traceStartup("mode_prepared");
                    if (target.isInputActive()) {
                        target.getVoiceUiStateHolder().refresh();
                    }
                }
                return;
            }
            default: {
                com.sigmob.sdk.videoplayer.j.v((com.sigmob.sdk.videoplayer.j) this.target, this.value);
                return;
            }
        }
    }
}
