/*
 * Delivers an int value to a target through a Runnable, and kind picks the target. Kind 0 passes a
 * TTS init status to an AndroidTtsEngine under its lock. The other kinds pass the value to static
 * methods on the given target.
 */
package speech;

import androidx.core.content.res.ResourcesCompat;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int vararg;

    public TaskRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.vararg = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.vararg;
        switch (this.kind) {
            case 0: {
                AndroidTtsEngine engine = (AndroidTtsEngine) this.target;
                TtsHandle handle;
                synchronized (engine.lock) {
                    // A status that arrives after the engine has left CREATING is dropped.
                    if (engine.state != AttemptState.CREATING) {
                        return;
                    }
                    handle = engine.engine;
                    if (handle == null) {
                        // Keep the init status until the engine handle is available.
                        if (engine.pendingStatus == null) {
                            // Only the first early status is kept; later ones that arrive before
                            // the handle exists are ignored.
                            engine.pendingStatus = Integer.valueOf(i);
                        }
                        return;
                    }
                    // Switching to CONFIGURING under the lock means a second status finds the
                    // engine no longer CREATING. handleInitialized2 then runs outside the lock.
                    engine.state = AttemptState.CONFIGURING;
                }
                engine.handleInitialized2(handle, i);
                return;
            }
            case 1:
                ResourcesCompat.FontCallback.b((ResourcesCompat.FontCallback) this.target, i);
                return;
            case 2:
                com.sigmob.sdk.videoAd.j.q((com.sigmob.sdk.videoAd.j) this.target, i);
                return;
            default:
                com.sigmob.sdk.videoplayer.j.u((com.sigmob.sdk.videoplayer.j) this.target, i);
                return;
        }
    }
}
