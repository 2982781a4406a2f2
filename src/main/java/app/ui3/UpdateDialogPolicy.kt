/*
 * Holds how an update dialog is shown: which dismiss and close controls appear, download progress
 * display, status text and primary action label.
 */
package app.ui3

data class UpdateDialogPolicy(
    val allowPassiveDismiss: Boolean,
    val showClose: Boolean,
    val showPostpone: Boolean,
    val showDownloadProgress: Boolean,
    val progressMode: ProgressMode,
    val progressPercent: Int?,
    val progressContentDescription: String?,
    val statusMessage: String?,
    val primaryActionLabel: String,
)
