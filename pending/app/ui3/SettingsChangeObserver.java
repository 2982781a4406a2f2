/*
 * ContentObserver that runs the given ActionFunction on every content change and ignores
 * selfChange; the Handler passed to the superclass sets the thread that delivers onChange.
 */
package app.ui3;

import android.database.ContentObserver;
import android.os.Handler;

public final class SettingsChangeObserver extends ContentObserver {

    public final ActionFunction callback;

    public SettingsChangeObserver(ActionFunction callback, Handler handler) {
        super(handler);
        this.callback = callback;
    }

    @Override
    public final void onChange(boolean selfChange) {
        this.callback.invoke();
    }
}
