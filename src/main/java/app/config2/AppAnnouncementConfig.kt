/*
 * Serializable announcement settings: a global block plus string-to-string maps for pages,
 * surfaces and events; every field has a default, so absent keys decode.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class AppAnnouncementConfig(
    val global: AppAnnouncementGlobal = AppAnnouncementGlobal(),
    val pages: Map<String, String> = emptyMap(),
    val surfaces: Map<String, String> = emptyMap(),
    val events: Map<String, String> = emptyMap()
)
