/*
 * Completes one entry in an H5 dialog queue. It passes the dialog's id and an action chosen by
 * mode: 0 gives DISMISS, 1 gives CONFIRM and any other value gives CANCEL.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogResultAction implements Function0 {
    public final int mode;
    public final H5DialogQueue queue;
    public final H5DialogPresentation dialog;

    public DialogResultAction(H5DialogQueue queue, H5DialogPresentation dialog, int mode) {
        this.mode = mode;
        this.queue = queue;
        this.dialog = dialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // The id is read from the dialog each time the action runs, so the current dialog
                // id is used.
                long id = this.dialog.getId();
                H5DialogAction dialogAction = H5DialogAction.DISMISS;
                // complete receives the id, not the dialog object, so the queue matches the entry
                // by id.
                this.queue.complete(id, dialogAction);
                return Unit.INSTANCE;
            }
            case 1: {
                long id2 = this.dialog.getId();
                H5DialogAction dialogAction2 = H5DialogAction.CONFIRM;
                this.queue.complete(id2, dialogAction2);
                return Unit.INSTANCE;
            }
            default: {
                long id3 = this.dialog.getId();
                H5DialogAction dialogAction3 = H5DialogAction.CANCEL;
                this.queue.complete(id3, dialogAction3);
                return Unit.INSTANCE;
            }
        }
    }
}
