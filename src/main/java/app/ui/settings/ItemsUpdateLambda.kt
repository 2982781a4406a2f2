package app.ui.settings

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.settings.backup.SideSymbolEntry

/**
 * Rebuilds the rows in [itemsState] from [baseItems] when the normalized entries differ,
 * advancing the key counter in [nextKeyState].
 *
 * @param baseItems The new base symbols to use for the rows.
 * @param itemsState A mutable state holding the current list of rows.
 * @param nextKeyState The key counter, advanced by the number of base items when the rows change.
 */
internal fun updateSideSymbolItems(
    baseItems: List<SideSymbolEntry>,
    itemsState: MutableState<List<SideSymbolRow>>,
    nextKeyState: MutableLongState,
) {
    val currentBase = itemsState.value.map { it.entry }

    // A blank value falls back to the key: ("a", "") becomes ("a", "a"); ("a", "b") stays.
    val nextBase = baseItems.map { entry ->
        SideSymbolEntry(
            symbolKey = entry.symbolKey,
            symbolValue = entry.symbolValue.ifBlank { entry.symbolKey },
        )
    }
    // Unchanged entries keep their rows and keys.
    if (nextBase == currentBase) return
    val startKey = nextKeyState.longValue
    // Keys are never reused: a counter of 10 with three items gives 10, 11, 12, then 13.
    itemsState.value = nextBase.mapIndexed { index, entry ->
        SideSymbolRow(id = startKey + index, entry = entry)
    }
    nextKeyState.longValue = startKey + baseItems.size
}
