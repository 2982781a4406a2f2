/*
 * Composes a navigation destination's home content. It decides back handling, keeps a saved flag
 * for the skin trial dialog, and builds remembered action objects from the injected collaborators.
 * These and its other properties go to HomeRoute. openSkinTrialDialog and the TaskRunner given to
 * SkinTrialDialog share that one flag state.
 */
package app.ui3

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import feature.mine.ui.StateResetAction
import app.ads.AdController
import app.ads.AppAdUiState
import app.enums.RouteAction
import app.home.state.AccessibilityReadingState
import app.home.state.HomeRoute
import app.launch.LaunchAction
import app.oauth.AuthStateHolder
import app.oauth.SessionManager
import app.settings.backup.SettingsGateway
import app.settings.backup.SettingsRepository
import app.keyboard.ui.TaskRunner
import com.valmetia.newime.app.SkinTrialDraftViewModel

class HomeSettingsRoute(
    val settingsProvider: ShouldHandleImeEntryBackRef,
    val onOpenSettings: TutorialDetailCallbacks,
    val inputMethod: AuthStateHolder,
    val themeMode: AccessibilityReadingState,
    val context: Context,
    val pageBinder: AppAdUiState,
    val gateway: SettingsGateway,
    val actionHandler: ActionHandler,
    val repo: SettingsRepository,
    val onNavigate: (Any?) -> Unit,
    val routeFactory: RouteAction,
    val titleState: StateResetAction,
    val sessionManager: SessionManager,
    val startRoute: String,
    val subtitleState: StateResetAction,
    val viewModelFactory: AdController,
) {
    @Composable
        operator fun invoke(
        animatedVisibilityScope: androidx.compose.animation.AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The result, cast to Boolean, switches the BackHandler on or off. When it is false, the
        // back press is left to other dispatcher callbacks, and onOpenSettings runs only while it
        // is true.
        val handleBack = settingsProvider("home") as Boolean
        BackHandler(enabled = handleBack, onBack = onOpenSettings)
        @Suppress("UNCHECKED_CAST")
        val showSkinTrialDialog = rememberSaveable(
            init = remember { androidx.navigation.internal.a_2(12) } as () -> MutableState<Boolean>
        )
        val skinTrialDraftViewModel: SkinTrialDraftViewModel = viewModel()
        val entryEnabled = inputMethod.state.enabled
        val contextAction = remember(context) { ContextField(context, 0) }
        // Each remember key list names exactly the values its object is built from, so the object
        // is rebuilt only when one of those inputs changes. routeAction leaves out context because
        // RouteAction is not given it.
        val launchAction = remember(pageBinder, gateway, actionHandler, repo, context) {
            LaunchAction(pageBinder, gateway, actionHandler, repo, context, 7)
        }
        val routeAction = remember(pageBinder, gateway, actionHandler, repo) {
            RouteAction(pageBinder, gateway, actionHandler, repo, 12)
        }
        // The fixed integer is the lambda's composition key; the same lambda instance is returned
        // across recompositions.
        val adSlot = rememberComposableLambda(-199833389, true, AdSlotContent(viewModelFactory, pageBinder, 1))
        val openSkinTrialDialog = remember(showSkinTrialDialog) { StateResetAction(showSkinTrialDialog, 9) }
        HomeRoute(
            themeMode,
            entryEnabled,
            contextAction,
            launchAction,
            routeAction,
            onNavigate,
            routeFactory,
            actionHandler,
            titleState,
            sessionManager,
            startRoute,
            subtitleState,
            adSlot,
            openSkinTrialDialog,
            null,
            null,
        )

        // Reading value here subscribes this composable to the flag, so any write to it recomposes
        // the route and adds or removes SkinTrialDialog.
        val showDialog = showSkinTrialDialog.value
        if (showDialog) {
            SkinTrialDialog(
                skinTrialDraftViewModel,
                remember(showSkinTrialDialog, skinTrialDraftViewModel) {
                    // Keyed on the flag and view model, so the dialog keeps the same runner while
                    // both stay unchanged.
                    TaskRunner(20, skinTrialDraftViewModel, showSkinTrialDialog)
                },
            )
        }
    }
}
