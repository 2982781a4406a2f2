/*
 * Serializable per-app point-reading rules, looked up by package name.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class PointReadingAppRulesConfig(
    val apps: List<PointReadingAppRule> = emptyList(),
) {
    /**
     * True only when a listing rule also allows interactive-container text.
     */
    fun isPackageListed(packageName: String): Boolean {
        return apps.any { app -> app.allowTextInsideInteractiveContainers && app.packageNames.contains(packageName) }
    }

    /**
     * First listing rule, ignoring that flag, or null.
     */
    fun findAppMatching(packageName: String): PointReadingAppRule? {
        return apps.find { rule -> packageName in rule.packageNames }
    }
}
