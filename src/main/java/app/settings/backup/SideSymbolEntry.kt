/*
 * Holds one sidebar symbol as a key and its value.
 */
package app.settings.backup

data class SideSymbolEntry(
    val symbolKey: String,
    val symbolValue: String,
)
