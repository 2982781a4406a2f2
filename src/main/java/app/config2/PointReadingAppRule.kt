/*
 * One serializable point-reading rule keyed by package names, with text-handling flags and lists;
 * missing keys decode to the defaults shown.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class PointReadingAppRule(
    val id: String = "",
    val packageNames: List<String> = emptyList(),
    val allowTextInsideInteractiveContainers: Boolean = false,
    val allowContainerContentDescription: Boolean = false,
    val fallbackTextViewIds: List<String> = emptyList(),
    val preferEventDescriptionWhenTextContains: List<String> = emptyList(),
)
