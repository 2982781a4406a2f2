/*
 * Switch callback that reports clipboard settings through a four-argument callback: listening
 * flag, current int from the watcher, suggestion flag and clipboard layout. The new switch value
 * replaces one of the two flags; the rest come from the stored settings and the watcher.
 */
package app.ui.settings;

import app.settings.backup.UserSettings;

import app.ui2.IntStateWatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class SwitchChangeHandler implements Function1 {
    public final int mode;

    public final Function4 callback;
    public final UserSettings value;
    public final IntStateWatcher state;

    /**
     * The two constructors differ only in argument order; this order (callback, settings, watcher)
     * selects mode 0, the other selects mode 1.
     */
    public SwitchChangeHandler(
            Function4 callback,
            UserSettings value,
            IntStateWatcher state) {
        this.mode = 0;
        this.callback = callback;
        this.value = value;
        this.state = state;
    }

    public SwitchChangeHandler(
            Function4 callback,
            IntStateWatcher state,
            UserSettings value) {
        this.mode = 1;
        this.callback = callback;
        this.state = state;
        this.value = value;
    }

    @Override
    public final Object invoke(Object checked) {
        boolean booleanValue = ((Boolean) checked).booleanValue();
        int i = this.mode;
        if (i == 0) {
            // Mode 0 puts the new value in the third slot and keeps the stored listening flag;
            // mode 1 puts it first and keeps the stored suggestion flag.
            this.callback.invoke(
                    this.value.clipboardListeningEnabled,
                    Integer.valueOf(this.state.state.getIntValue()),
                    booleanValue,
                    this.value.clipboardLayout);
        } else {
            this.callback.invoke(
                    booleanValue,
                    Integer.valueOf(this.state.state.getIntValue()),
                    this.value.clipboardSuggestionEnabled,
                    this.value.clipboardLayout);
        }

        return Unit.INSTANCE;
    }
}
