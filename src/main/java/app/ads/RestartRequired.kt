/*
 * App event that holds the previous and the requested app ids.
 */
package app.ads

data class RestartRequired(
    val previousAppId: String,
    val requestedAppId: String
) : AppEvent
