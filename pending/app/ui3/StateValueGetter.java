package app.ui3;

import app.settings.backup.SettingsRepository;
import app.settings.backup.UserSettings;

import kotlin.jvm.functions.Function0;

/**
 * Reads the attribution flag from the current settings snapshot each time it is invoked, not once
 * at construction.
 */
public final class StateValueGetter implements Function0 {
    public final SettingsRepository source;
    public StateValueGetter(SettingsRepository settingsRepository) {

        this.source = settingsRepository;

    }

    public final Object invoke() {
        UserSettings value = (UserSettings) ((J3.n0_2) source.settings.a).getValue();
        return value.attributionFlag();
    }
}
