/*
 * Callback that initializes AttributionInitializer for the main activity. It passes a
 * StateValueGetter over the settings repository, the attribution feature flag, and whether the
 * activity lifecycle is at least STARTED.
 */
package app.ui3;

import androidx.lifecycle.Lifecycle;

import app.config2.NordeVexAppConfig;
import app.settings.backup.SettingsRepository;

import com.valmetia.newime.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityStateAction implements Function0 {
    public final MainActivity activity;
    public final NordeVexAppConfig settings;
    public final SettingsRepository source;
    public ActivityStateAction(MainActivity mainActivity, NordeVexAppConfig nordeVexAppConfig, SettingsRepository settingsRepository) {

        this.activity = mainActivity;

        this.settings = nordeVexAppConfig;

        this.source = settingsRepository;

    }

    public final Object invoke() {
        AttributionInitializer attributionInitializer = AttributionInitializer.INSTANCE;
        StateValueGetter stateValueGetter = new StateValueGetter(source);
        boolean z = settings.getFeatureFlags().getAttributionEnabled();
        MainActivity mainActivity = activity;
        // The STARTED check and the feature flag are read when invoke runs, not when this action
        // is built. A later call can therefore pass different values.
        AttributionInitializer.init(mainActivity, stateValueGetter, z, mainActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        return Unit.INSTANCE;
    }
}
