/*
 * Serializable menu entry holding a title, icon and action; the two-argument constructor leaves
 * icon empty.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class KeyboardSettingsMenuItem(
    val title: String = "",
    val icon: String = "",
    val action: String = ""
) {
    constructor(
        title: String,
        action: String
    ) : this(title, "", action)
}
