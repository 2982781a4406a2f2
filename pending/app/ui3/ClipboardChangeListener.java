package app.ui3;

import android.content.ClipboardManager;

/**
 * Forwards each primary clip change to the dispatcher as a reference to capturePrimaryClipboard,
 * instead of capturing inside the callback.
 */
public final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    public final ActionDispatcher dispatcher;
    public final ClipboardController controller;

    public ClipboardChangeListener(ActionDispatcher dispatcher, ClipboardController controller) {
        this.dispatcher = dispatcher;
        this.controller = controller;
    }

    @Override
    public final void onPrimaryClipChanged() {
        MethodReference reference = new MethodReference(0, controller, ClipboardController.class,
                "capturePrimaryClipboard", "capturePrimaryClipboard()V", 0, 14);
        dispatcher.invoke(reference);
    }
}
