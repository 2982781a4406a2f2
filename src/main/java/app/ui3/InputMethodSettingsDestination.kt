/*
 * An intent action with optional activity and fragment class names.
 */
package app.ui3

data class InputMethodSettingsDestination(
    val action: String,
    val activityClassName: String?,
    val fragmentClassName: String?,
)
