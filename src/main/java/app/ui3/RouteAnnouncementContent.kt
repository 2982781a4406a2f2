/*
 * Title plus an optional summary for a route announcement; summary defaults to null.
 */
package app.ui3

data class RouteAnnouncementContent(
    val title: String,
    val summary: String? = null,
)
