/*
 * Packs three unrelated callbacks into one Function1, and the private kind, fixed by whichever
 * constructor is used, picks the branch in invoke. Kind 0 takes a DrawScope and draws freehand
 * strokes from two MutableStates: the finished strokes and the one in progress. When both are
 * empty it draws a placeholder curve instead. Kind 1 takes a String, swaps the row at index for a
 * new entry and hands the rebuilt list to a callback. Kind 2 takes a SupportSQLiteDatabase and
 * passes it, with the stored string, index and ContentValues, to
 * AutoClosingSupportSQLiteDatabase.f, returning that result.
 */
package app.ui.settings

import android.content.ContentValues
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import app.settings.backup.SideSymbolEntry

/**
 * payload and data are stored untyped and invoke casts them back to the types the matching
 * constructor took, so kind and both fields must come from the same public constructor; the
 * primary one is private for that reason.
 */
internal class ActionLambda private constructor(
    private val kind: Int,
    private val index: Int,
    private val payload: Any,
    private val data: Any
) : Function1<Any?, Any?> {

    /**
     * Drawing variant: payload holds the finished strokes, data holds the stroke being drawn, and
     * index sets the stroke width.
     */
    constructor(
        index: Int,
        payload: MutableState<List<List<Offset>>>,
        data: MutableState<List<Offset>>
    ) : this(
        kind = 0,
        index = index,
        payload = payload,
        data = data
    )

    /**
     * Row-edit variant: index is the position in data to replace, and payload receives the rebuilt
     * list.
     */
    constructor(
        index: Int,
        data: List<SideSymbolRow>,
        payload: (List<SideSymbolRow>) -> Unit
    ) : this(
        kind = 1,
        index = index,
        payload = payload,
        data = data
    )

    constructor(
        payload: String,
        index: Int,
        data: ContentValues
    ) : this(
        kind = 2,
        index = index,
        payload = payload,
        data = data
    )

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = o as DrawScope

                with(scope) {
                    // Width is 2dp plus 0.08dp per unit of index, with index clamped to 0..100.
                    // For example, index 50 gives 6dp, and 250 is clamped to 100 and gives 10dp.
                    // toPx uses the scope's density.
                    val stroke = Stroke(
                        width = Dp(2f + index.coerceIn(0, 100) * 0.08f).toPx(),
                        cap = StrokeCap.Round
                    )

                    // Placeholder outline shown while there are no strokes yet
                    if (
                        (payload as MutableState<List<List<Offset>>>).value.isEmpty() &&
                        (data as MutableState<List<Offset>>).value.isEmpty()
                    ) {
                        val logoPathForTrails = Path()

                        logoPathForTrails.moveTo(
                            Dp(8f).toPx(),
                            Dp(60f).toPx()
                        )

                        logoPathForTrails.cubicTo(
                            x1 = Dp(32f).toPx(),
                            y1 = Dp(4f).toPx(),
                            x2 = Dp(67f).toPx(),
                            y2 = Dp(4f).toPx(),
                            x3 = Dp(52f).toPx(),
                            y3 = Dp(43f).toPx()
                        )

                        logoPathForTrails.cubicTo(
                            x1 = Dp(37f).toPx(),
                            y1 = Dp(82f).toPx(),
                            x2 = Dp(83f).toPx(),
                            y2 = Dp(61f).toPx(),
                            x3 = Dp(105f).toPx(),
                            y3 = Dp(31f).toPx()
                        )

                        logoPathForTrails.cubicTo(
                            x1 = Dp(129f).toPx(),
                            y1 = Dp(1f).toPx(),
                            x2 = Dp(147f).toPx(),
                            y2 = Dp(21f).toPx(),
                            x3 = Dp(140f).toPx(),
                            y3 = Dp(56f).toPx()
                        )

                        // Translating by center minus (102.5dp, 42.5dp) puts the path point
                        // (102.5dp, 42.5dp) on the canvas center.
                        val w = Dp(102.5f).toPx()
                        val h = Dp(42.5f).toPx()
                        val cX = scope.center.x - w
                        val cY = scope.center.y - h

                        scope.drawContext.transform.translate(cX, cY)

                        // The finally block undoes the translation even if drawing throws, so the
                        // strokes below are drawn in untranslated coordinates.
                        try {
                            scope.drawPath(
                                path = logoPathForTrails,
                                color = Color.Black,
                                style = stroke
                            )
                        } finally {
                            scope.drawContext.transform.translate(-cX, -cY)
                        }
                    }

                    // The in-progress stroke is appended as the last gesture, so it is drawn in
                    // the same pass as the finished ones.
                    val moved = (payload as MutableState<List<List<Offset>>>).value +
                        listOf((data as MutableState<List<Offset>>).value)

                    // Gestures with fewer than two points are skipped, so a single tap draws
                    // nothing and first() never runs on an empty list.
                    moved.filter { it.size > 1 }.forEach { gesture ->
                        val path = Path()
                        val first = gesture.first()

                        path.moveTo(first.x, first.y)

                        gesture.drop(1).forEach { point ->
                            path.lineTo(point.x, point.y)
                        }

                        scope.drawPath(
                            path = path,
                            color = Color.Black,
                            style = stroke
                        )
                    }

                    return Unit
                }
            }

            1 -> {
                // The incoming string is used as both raw and label.
                val row = SideSymbolEntry(
                    raw = o as String,
                    label = o
                )

                val parentList = data as List<SideSymbolRow>

                // A new list is built and the replaced row keeps its old id. If index is outside
                // the list, every row is kept and the callback still receives an equal copy.
                val updatedList = parentList.mapIndexed { listIndex, oldRow ->
                    if (listIndex == index) {
                        SideSymbolRow(
                            id = oldRow.id,
                            entry = row
                        )
                    } else {
                        oldRow
                    }
                }

                (payload as (List<SideSymbolRow>) -> Unit).invoke(updatedList)

                return Unit
            }

            else -> {
                // The cast of o throws ClassCastException if the argument is not a
                // SupportSQLiteDatabase.
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.f(
                    payload as String,
                    index,
                    data as ContentValues,
                    o as SupportSQLiteDatabase
                )
            }
        }
    }
}
