package app.keyboard.ui

/**
 * Remembers the key of the page last shown among pages that may change: resolve gives that key while
 * the pages still hold it, else the fallback's choice among them.
 */
class PageSelectionMemory<K>(private var selected: K?, private val fallback: (List<K>) -> K?) {
    fun resolve(keys: List<K>): K? = selected?.takeIf { it in keys } ?: fallback(keys)

    fun update(key: K) {
        selected = key
    }
}
