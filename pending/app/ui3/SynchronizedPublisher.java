/*
 * Pushes the current settings to a callback under a private lock. publish reads UserSettings from
 * source, converts them with ImeUtils.fromSettings and passes the result to callback. Holding lock
 * for the whole step means two publish calls cannot interleave their reads and callbacks.
 */
package app.ui3;

import app.settings.backup.UserSettings;
import app.ui.settings.SettingsDispatcher;

public final class SynchronizedPublisher {
    public final Object lock;
    public final ContactsRefresher source;
    public final AppCallback callback;
    public final SettingsDispatcher primaryDispatcher;
    public final SettingsDispatcher secondaryDispatcher;
    public final StateFactory stateFactory;

    public SynchronizedPublisher(ContactsRefresher contactsRefresher, AppCallback appCallback, SettingsDispatcher settingsDispatcher, SettingsDispatcher settingsDispatcher2, StateFactory stateFactory) {
        this.source = contactsRefresher;
        this.callback = appCallback;
        this.primaryDispatcher = settingsDispatcher;
        this.secondaryDispatcher = settingsDispatcher2;
        this.stateFactory = stateFactory;
        this.lock = new Object();
    }

    public final void publish() {
        synchronized (this.lock) {
            this.callback.invoke(ImeUtils.fromSettings((UserSettings) this.source.invoke()));
        }
    }
}
