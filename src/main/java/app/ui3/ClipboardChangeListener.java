/*
 * Responds to system clipboard changes by wrapping a call to
 * ClipboardMonitor.updateHistoryFromClip in a Function0 and passing it to the dispatcher. The
 * update runs only if and when the dispatcher invokes that function.
 */
package app.ui3;

import android.content.ClipboardManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    public final Function1<Object, Object> dispatcher;
    public final ClipboardMonitor controller;

    public ClipboardChangeListener(Function1<Object, Object> dispatcher, ClipboardMonitor controller) {
        this.dispatcher = dispatcher;
        this.controller = controller;
    }

    @Override
    public final void onPrimaryClipChanged() {
        // A new Function0 is created on every change; it captures the controller field and returns
        // Unit.
        Function0<Unit> reference = () -> {
            controller.updateHistoryFromClip();
            return Unit.INSTANCE;
        };
        dispatcher.invoke(reference);
    }
}
