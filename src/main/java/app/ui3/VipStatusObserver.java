/*
 * ContentObserver that, on every change notification, re-reads the IME setup status from the
 * context and stores it in the Compose state. The selfChange flag is ignored.
 */
package app.ui3;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import androidx.compose.runtime.MutableState;

import app.action.ImeStatusKt;

public final class VipStatusObserver extends ContentObserver {
    public final Context context;
    public final MutableState status;
    public VipStatusObserver(Context context, MutableState mutableState, Handler handler) {
        // Change callbacks are delivered through the given handler.
        super(handler);

        this.context = context;

        this.status = mutableState;

    }

    public final void onChange(boolean z) {
        ImeSetupStatus imeStatus = ImeStatusKt.getImeStatus(context);
        status.setValue(imeStatus);
    }
}
