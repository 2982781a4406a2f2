/*
 * Kind 0 builds a draw cache that lays 1 dp vertical bars at fractional x positions and draws them
 * through DrawCheckerBoardCallback. Kind 1 turns a list index into a key, and any other kind
 * returns the item at that index.
 */
package app.ui2

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.dp
import drawing.DrawCheckerBoardCallback
import phrases.PhraseItem

class DrawLambda(
    val items: List<*>,
    val kind: Int
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val scope = value as CacheDrawScope
                val gridPath = Path()
                // Marks outside [0, 1) are dropped, and every mark must be a Number or the cast
                // fails.
                val marks = items.filter { mark ->
                    val fraction = (mark as Number).toFloat()
                    fraction >= 0f && fraction < 1f
                }
                for (mark in marks) {
                    val fraction = (mark as Number).toFloat()
                    // With width 200 and fraction 0.25, the bar spans x from 50 to 50 plus 1 dp in
                    // pixels, over the full height.
                    val x = scope.size.width * fraction
                    val right = with(scope) { 1.dp.toPx() } + x
                    val bottom = scope.size.height
                    val rect = Rect(x, 0f, right, bottom)
                    gridPath.addRect(rect)
                }
                val drawChecker = DrawCheckerBoardCallback(gridPath, 4)
                scope.onDrawWithContent(drawChecker as ContentDrawScope.() -> Unit)
            }

            1 -> {
                val index = value as Int
                val item = items[index] as PhraseItem
                // Counts the items that share phraseId and name, the item itself included. A
                // unique item gets a group key, while duplicates at indices 2 and 5 get
                // duplicate:2 and duplicate:5, so their keys differ.
                val matchCount = (items as List<PhraseItem>).count { candidate ->
                    candidate.phraseId == item.phraseId && candidate.name == item.name
                }
                if (matchCount == 1) {
                    "group:" + item.phraseId + ":" + item.name
                } else {
                    "duplicate:$index"
                }
            }

            else -> {
                val index = value as Int
                items[index]
            }
        }
    }
}
