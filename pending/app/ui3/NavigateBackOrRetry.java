/*
 * Runs the agree action of the setup destination. If the current privacy agreement is already
 * accepted, it pops the navigation back stack; otherwise it hands four action objects to
 * IdleLauncher.launchIfIdle. RouteComposable builds one instance and remembers it across
 * compositions, passing in the settings, launcher, repository, finish callback, context, nav
 * controller and message setter that invoke needs.
 */
package app.ui3;

import android.content.Context;

import androidx.navigation.NavController;
import androidx.navigation.NavHostController;

import app.dispatch.DeferredAction;
import app.settings.backup.SettingsRepository;
import app.settings.backup.UserSettings;
import app.ui2.StateSetterLambda;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class NavigateBackOrRetry implements Function0 {
    public final UserSettings userSettings;
    public final IdleLauncher idleLauncher;
    public final SettingsRepository settingsRepository;
    public final Function0 onFinished;
    public final Context context;
    public final NavHostController navController;
    public final StateSetterLambda showMessage;

    public NavigateBackOrRetry(UserSettings userSettings, IdleLauncher idleLauncher, SettingsRepository settingsRepository,
            Function0 onFinished, Context context, NavHostController navController, StateSetterLambda showMessage) {
        this.userSettings = userSettings;
        this.idleLauncher = idleLauncher;
        this.settingsRepository = settingsRepository;
        this.onFinished = onFinished;
        this.context = context;
        this.navController = navController;
        this.showMessage = showMessage;
    }

    @Override
    public final Object invoke() {
        IdleLauncher idleLauncher = this.idleLauncher;
        SettingsRepository settingsRepository = this.settingsRepository;
        StateSetterLambda showMessage = this.showMessage;
        List routes = NavRoutes.routes;
        boolean privacyAccepted = this.userSettings.isPrivacyAgreementAcceptedCurrent();
        NavController navController = this.navController;
        if (privacyAccepted) {
            navController.popBackStack();
        } else {
            // The four objects are a SettingsAction and a DeferredAction built around the
            // repository, a SaveFailedNotice that posts its fixed message through showMessage, and
            // a fourth value; each trailing number selects that object's variant.
            idleLauncher.launchIfIdle(new SettingsAction(settingsRepository, 2),
                    new DeferredAction(settingsRepository, onFinished, context, navController, 14),
                    new SaveFailedNotice(showMessage, 2), new androidx.navigation.internal.a_2(25));
        }
        return f3.z_2.a;
    }
}
