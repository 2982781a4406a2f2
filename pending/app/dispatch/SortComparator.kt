/*
 * Orders values for sorting by a kind code chosen at construction: each compare casts both
 * operands to the type that kind expects and compares one key taken from them. Kinds cover pairs
 * keyed by a Long, skin summaries by lowercased name, voices by name, menu items by their place in
 * a fixed list, files by modification time, natural order, key specs by enum ordinal, and map
 * entries by candidate id. Any kind not listed, including negative ones, falls to the map-entry
 * branch. An operand of the wrong type for the kind throws ClassCastException.
 */
package app.dispatch

import android.speech.tts.Voice
import app.keyboard.KeyComponentSpec
import app.mine.MineMenuItem
import app.skin.InstalledSkinSummary
import app.statistics.CandidateId
import feature.mine.ui.MineScreenComposables
import java.io.File
import java.util.Comparator

internal class SortComparator(
    val kind: Int,
) : Comparator<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(
        a: Any?,
        b: Any?,
    ): Int =
        when (kind) {
            // compareValues puts a null first element before any non-null one.
            0 -> compareValues((a as Pair<*, *>).first as Long?, (b as Pair<*, *>).first as Long?)
            // Lowercasing both names makes the order ignore letter case, so "Abc" and "aBC"
            // compare equal.
            1 ->
                compareValues(
                    (a as InstalledSkinSummary).name.lowercase(),
                    (b as InstalledSkinSummary).name.lowercase(),
                )
            2 ->
                compareValues(
                    (a as InstalledSkinSummary).name.lowercase(),
                    (b as InstalledSkinSummary).name.lowercase(),
                )
            3 ->
                compareValues(
                    (a as InstalledSkinSummary).name.lowercase(),
                    (b as InstalledSkinSummary).name.lowercase(),
                )
            4 ->
                compareValues(
                    ((a as Pair<*, *>).first as InstalledSkinSummary).name.lowercase(),
                    ((b as Pair<*, *>).first as InstalledSkinSummary).name.lowercase(),
                )
            5 -> compareValues((a as Voice).name, (b as Voice).name)
            6 -> {
                // Menu items follow the fixed menu order
                val order = MineScreenComposables.MENU_ORDER
                // indexOf gives -1 for a menu missing from MENU_ORDER, so such items sort ahead of
                // every listed one.
                compareValues(order.indexOf((a as MineMenuItem).menu), order.indexOf((b as MineMenuItem).menu))
            }
            7 -> {
                // The difference is reduced to its sign, so newer files sort later; for example
                // 500 against 200 gives 300 and thus 1.
                val diff = (a as File).lastModified() - (b as File).lastModified()
                if (diff > 0L) 1 else if (diff == 0L) 0 else -1
            }
            8 -> {
                val diff = (a as File).lastModified() - (b as File).lastModified()
                if (diff > 0L) 1 else if (diff == 0L) 0 else -1
            }
            9 -> {
                val diff = (a as File).lastModified() - (b as File).lastModified()
                if (diff > 0L) 1 else if (diff == 0L) 0 else -1
            }
            10 -> {
                val diff = (a as File).lastModified() - (b as File).lastModified()
                if (diff > 0L) 1 else if (diff == 0L) 0 else -1
            }
            11 -> {
                // Gives -1 or 0 only when both files are non-null; a null on either side yields 1.
                val first = a as File?
                val second = b as File?
                if (first != null && second != null && first.lastModified() < second.lastModified()) {
                    -1
                } else if (first != null && second != null && first.lastModified() == second.lastModified()) {
                    0
                } else {
                    1
                }
            }
            // Uses the first operand's own compareTo against the second.
            12 -> (a as Comparable<Any?>).compareTo(b as Comparable<*>?)
            13 -> compareValues((a as File).lastModified(), (b as File).lastModified())
            // Sorts by the declaration order of the type enum.
            14 -> compareValues((a as KeyComponentSpec).type.ordinal, (b as KeyComponentSpec).type.ordinal)
            else ->
                compareValues(
                    ((a as Map.Entry<*, *>).key as CandidateId).value,
                    ((b as Map.Entry<*, *>).key as CandidateId).value,
                )
        }
}
