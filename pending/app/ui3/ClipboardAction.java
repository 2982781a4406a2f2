/*
 * A single Function0 that performs one of three actions on a ClipboardController, chosen by kind.
 * Kind 0 returns the current clipboard text. Kind 1 saves the current state as an entry through
 * onSave. Any other kind returns whether clipboard capture may run.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClipboardAction implements Function0 {
    public final int kind;
    public final ClipboardController controller;

    public ClipboardAction(ClipboardController controller, int i) {
        this.kind = i;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((ClipboardState) this.controller.stateProvider.invoke()).text;
            case 1: {
                ClipboardController controller = this.controller;
                // The state is fetched fresh from stateProvider on each call.
                controller.onSave.invoke(((ClipboardState) controller.stateProvider.invoke()).toEntry());
                return Unit.INSTANCE;
            }
            default: {
                ClipboardController controller = this.controller;
                // This is true only if every check passes, and it stops at the first false one;
                // for example, isSuspended is not invoked unless the controller is both attached
                // and started.
                return controller.attached && controller.started && !(Boolean) controller.isSuspended.invoke()
                        && controller.settings.isEnabled() && controller.settings.clipboardEnabled;
            }
        }
    }
}
