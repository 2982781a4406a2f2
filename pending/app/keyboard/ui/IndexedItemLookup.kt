/*
 * Maps a grid index to a per-item value: it fetches the item at that index, then kind selects
 * null, a key reference applied to the item, or the fixed string "video".
 */
package app.keyboard.ui

import app.common.VideoEntry
import feature.mine.ui.IdPropertyReference
import app.member.RowKeyReference

class IndexedItemLookup(
    private val kind: Int,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // The index must be a Number within the bounds of items, or this line throws.
        val item = items[(index as Number).toInt()]
        return when (kind) {
            0 -> null
            1 -> null
            2 -> null
            3 -> null
            4 -> null
            5 -> null
            6 -> null
            7 -> IdPropertyReference.invoke(item)
            8 -> null
            9 -> RowKeyReference.invoke(item)
            10 -> null
            11 -> null
            else -> {
                // Any other kind requires a VideoEntry here and throws ClassCastException
                // otherwise.
                item as VideoEntry
                "video"
            }
        }
    }
}
