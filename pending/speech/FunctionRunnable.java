/*
 * Runs a Function0 through the Runnable interface, and kind picks small variations. Kind 0 catches
 * any Throwable and turns it into a failure value that is then dropped. Kind 3 raises the running
 * thread's priority before invoking. Kind 7 hands the function to Actual_androidKt.a instead of
 * invoking it here. Every other kind just invokes the function, so its exceptions reach whatever
 * thread runs this.
 */
package speech;

import androidx.compose.ui.Actual_androidKt;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.jvm.functions.Function0;

import app.ui3.CommonUtils;

public final class FunctionRunnable implements Runnable {
    public final int kind;
    public final Function0 action;

    public FunctionRunnable(Function0 function0, int i) {
        this.kind = i;
        this.action = function0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Function0 function0 = this.action;
        switch (this.kind) {
            case 0:
                try {
                    function0.invoke();
                } catch (Throwable th) {
                    CommonUtils.toFailure(th);
                }
                return;
            case 1:
                function0.invoke();
                return;
            case 2:
                function0.invoke();
                return;
            case 3:
                // setThreadPriority changes the thread that is running this, so the raised
                // priority stays on that thread after the function returns.
                android.os.Process.setThreadPriority(-16);
                function0.invoke();
                return;
            case 4:
                function0.invoke();
                return;
            case 5:
                function0.invoke();
                return;
            case 6:
                function0.invoke();
                return;
            case 7:
                Actual_androidKt.a(function0);
                return;
            case 8: {
                // The value read here is unused, and the function is invoked just as in the
                // default case.
                int trigger = ComposeImeService.initTrigger;
                function0.invoke();
                return;
            }
            case 9: {
                int trigger = ComposeImeService.initTrigger;
                function0.invoke();
                return;
            }
            case 10: {
                int trigger = ComposeImeService.initTrigger;
                function0.invoke();
                return;
            }
            case 11:
                function0.invoke();
                return;
            default:
                function0.invoke();
                return;
        }
    }
}
