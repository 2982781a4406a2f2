/*
 * Exposes an enum's constant array as a read-only, serializable list whose membership and index
 * lookups take constant time, because they check only the slot at the element's ordinal instead of
 * scanning.
 */
package app.enums

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : EnumEntries<T>, AbstractList<T>(), Serializable {
    override val size: Int
        get() = entries.size

    override operator fun get(index: Int): T {
        // Out-of-range indexes throw with the size in the message instead of deferring to the
        // array's own exception.
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("Index $index out of bounds for size ${entries.size}")
        }
        return entries[index]
    }

    // An element belongs here only if its ordinal maps back to the very same constant.
    override fun contains(element: T): Boolean {
        val target = entries.getOrNull(element.ordinal)
        return target === element
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        // If the array holds only [B] and B.ordinal is 1, getOrNull(1) is null, so the result is
        // -1.
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    override fun lastIndexOf(element: T): Int {
        val ordinal = element.ordinal
        // Only the ordinal slot is checked, so this always agrees with indexOf.
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }
}
