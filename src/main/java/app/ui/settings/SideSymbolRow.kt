/*
 * Pairs a stable row id with its side symbol entry.
 */
package app.ui.settings

import app.settings.backup.SideSymbolEntry

data class SideSymbolRow(
    val id: Long,
    val entry: SideSymbolEntry,
)
