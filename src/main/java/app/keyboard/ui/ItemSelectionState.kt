/*
 * Holds a Compose-observable selection and reconciles it with a new list. It keeps the item whose
 * selector key matches the current selection's key, falls back to the first item, and yields null
 * for an empty list.
 */
package app.keyboard.ui

import androidx.compose.runtime.mutableStateOf

internal class ItemSelectionState(
    initialValue: Any?,
    private val selectorKey: (Any?) -> Any?,
) {
    val selectedItem = mutableStateOf(initialValue)

    fun selectItem(items: List<Any?>): Any? {
        val currentSelection = selectedItem.value
        val nextSelection = if (currentSelection == null) {
            items.firstOrNull()
        } else {
            items.firstOrNull { selectorKey(it) == selectorKey(currentSelection) }
                ?: items.firstOrNull()
        }
        if (currentSelection != nextSelection) {
            selectedItem.value = nextSelection
        }
        return nextSelection
    }
}
