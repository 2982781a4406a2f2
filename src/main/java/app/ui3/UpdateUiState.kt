/*
 * Holds the update screen's state; availability is derived from the pending update and the action
 * stage.
 */
package app.ui3

import app.update.UpdateInfo
import app.update.UpdateStatus

data class UpdateUiState(
    val isChecking: Boolean = false,
    val checkSource: UpdateMode? = null,
    val update: UpdateInfo? = null,
    val dialogVisible: Boolean = false,
    val actionStage: UpdateStatus? = null,
    val actionMessage: String = "",
    val progressPercent: Int? = null,
    val notice: UpdateNotice? = null,
) {
    /**
     * False while an action runs. Otherwise it needs an update whose level is at most 2; for
     * example, level 3 gives false.
     */
    val isUpdateAvailable: Boolean
        get() = !isActionInProgress && update != null && update.updateLevel.level <= 2
    /**
     * Only STARTED, DOWNLOADING and DOWNLOADED count; null or any other stage gives false.
     */
    val isActionInProgress: Boolean
        get() = actionStage in listOf(UpdateStatus.STARTED, UpdateStatus.DOWNLOADING, UpdateStatus.DOWNLOADED)
}
