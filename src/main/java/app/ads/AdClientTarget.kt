/*
 * Data holder that pairs an activity with an optional host, both typed Any.
 */
package app.ads

data class AdClientTarget(
    val activity: Any,
    val host: Any?,
)
