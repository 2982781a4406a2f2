/*
 * Serializable announcement text with optional delay and interval, both null by default.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable data class AppAnnouncementText(val text: String = "", val delayMs: Int? = null, val minIntervalMs: Int? = null)
