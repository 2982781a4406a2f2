// Split out of SettingsBuilder.kt (pending): the sidebar symbols' items, which the keyboard's side columns show.
package app.ui3

import app.keyboard.ui.KeyboardPrefixSymbolItem
import app.settings.backup.SideSymbolEntry

/**
 * An item falls back to its key when its value is blank, and it is dropped when both are blank, so
 * the result can be shorter than the input.
 */
fun List<SideSymbolEntry>.toPhraseItems(): ArrayList<KeyboardPrefixSymbolItem> = mapNotNullTo(ArrayList()) { item ->
    val value = item.symbolValue.ifBlank { item.symbolKey }.ifBlank { null } ?: return@mapNotNullTo null
    KeyboardPrefixSymbolItem(value)
}
