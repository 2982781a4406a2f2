/*
 * Undoes one registration when closed, and kind decides what target and request hold and how they
 * are released. Kind 0 clears an init callback's pending token under the theme colors' lock, but
 * only if the token still equals the suspension request's token. Kinds 1 and 2 remove a posted
 * callback from a Handler. Any other kind releases one network reference on the application
 * object. The casts in close() are unchecked, so the constructor's target and request must match
 * the kind.
 */
package speech;

import android.os.Handler;

import com.valmetia.newime.app.ValmetiaNewApplication;

import app.ime.util.AppThemeColors;
import app.telemetry.InitCallbackImpl;
import app.skin2.SkinPackageLoader;
import pay.DelayedCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CloseAction implements AutoCloseable {
    public final int kind;
    public final Object request;
    public final Object target;

    public CloseAction(int kind, Object target, Object request) {
        this.kind = kind;
        this.target = target;
        this.request = request;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        int i = this.kind;
        Object request = this.request;
        Object target = this.target;
        switch (i) {
            case 0:
                InitCallbackImpl initCallbackImpl = (InitCallbackImpl) target;
                synchronized (((AppThemeColors) initCallbackImpl.colors).lock) {
                    Long pendingToken = (Long) initCallbackImpl.pendingToken;
                    long token = ((SpeechSuspensionRequest) request).token;
                    // Comparing before clearing keeps a newer token in place: with pending 7 and
                    // request token 5, the pending token stays 7.
                    if (pendingToken != null && pendingToken.longValue() == token) {
                        initCallbackImpl.pendingToken = null;
                    }
                }
                return;
            case 1:
                ((Handler) target).removeCallbacks((FunctionRunnable) request);
                return;
            case 2:
                ((Handler) ((SkinPackageLoader) target).delegate).removeCallbacks((DelayedCallback) request);
                return;
            default:
                AtomicBoolean atomicBoolean = (AtomicBoolean) target;
                ValmetiaNewApplication valmetiaNewApplication = (ValmetiaNewApplication) request;
                List list = ValmetiaNewApplication.configKeys;
                // The compareAndSet lets the release run at most once per AtomicBoolean, so
                // closing again does not decrement the count a second time.
                if (atomicBoolean.compareAndSet(false, true)) {
                    synchronized (valmetiaNewApplication) {
                        int count = valmetiaNewApplication.networkRefCount;
                        // The count never goes below zero. After the decrement the application
                        // checks for idle runtime and refreshes its state while still holding its
                        // own monitor.
                        if (count > 0) {
                            valmetiaNewApplication.networkRefCount = count - 1;
                        }
                        valmetiaNewApplication.maybeReleaseIdleRuntime();
                        valmetiaNewApplication.refreshRuntimeState();
                    }
                }
                return;
        }
    }
}
