/*
 * Supplies, on each call, whether the repository's current user settings mark the present privacy
 * agreement as accepted. It reads the latest value each time instead of caching one.
 */
package app.ui3;

import app.settings.backup.SettingsRepository;
import app.settings.backup.UserSettings;

import kotlin.jvm.functions.Function0;

public final class StateValueGetter implements Function0<Boolean> {
    public final SettingsRepository source;
    public StateValueGetter(SettingsRepository settingsRepository) {

        this.source = settingsRepository;

    }

    public final Boolean invoke() {
        UserSettings value = source.getSettings().getValue();
        return value.isPrivacyAgreementAcceptedCurrent();
    }
}
