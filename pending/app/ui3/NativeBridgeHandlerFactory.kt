/*
 * Builds a NativeBridgeHandler for a given H5DialogQueue and wires each bridge callback to a
 * repository, state holder or callback captured at construction. The class is itself a function
 * type, so it can be passed wherever a (H5DialogQueue) -> NativeBridgeHandler is expected. Only
 * the dialog queue changes per call, and every handler it creates shares the other dependencies.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.config2.AppConfigRepository
import app.config2.StateHolder
import app.remote.AuthRepository
import app.settings.backup.SettingsRepository
import app.ui2.ToastState

internal class NativeBridgeHandlerFactory(
    private val authRepository: AuthRepository,
    private val stateHolder: StateHolder,
    private val toastState: ToastState,
    private val onBackPressed: () -> Unit,
    private val settingsRepository: SettingsRepository,
    private val configRepository: AppConfigRepository,
    private val state: MutableState<*>,
    private val statisticsUpdater: StatisticsUpdater,
    private val currentState: State<*>,
) : (H5DialogQueue) -> NativeBridgeHandler {
    override fun invoke(dialogCoordinator: H5DialogQueue): NativeBridgeHandler =
        NativeBridgeHandler(
            login = authRepository::ensureSession,
            nordeVexState = stateHolder,
            shakyStateProvider = { settingsRepository.stateHolder.state.value.gBStatus },
            openPlayApp = {
                configRepository.exceptionConfig.value?.let { exceptionConfig ->
                    configRepository.openUniPlugin(
                        appId = exceptionConfig.programId,
                        path = exceptionConfig.innerPath,
                    )
                }
            },
            showToast = toastState::show,
            openDialog = dialogCoordinator,
            closePage = onBackPressed,
            refreshProfile = { type -> statisticsUpdater.loadStatistics(type, currentState) },
        )
}
