/*
 * Computes a popup offset from the screen density: x is the layout's leftInKeyPx as given, and y
 * is 20 dp minus the row-bottom distance, rounded to pixels.
 */
package app.keyboard.ui

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

private class AbsoluteOffsetLambda(
    private val layout: LongPressPopupLayout,
    private val rowBottomFromThisContentBottomDp: Float
) : (Density) -> IntOffset {
    /**
     * Example: a distance of 50 dp gives -30 dp, which at density 2 is -60 px, so the popup sits
     * above.
     */
    override fun invoke(density: Density): IntOffset =
        IntOffset(
            layout.leftInKeyPx,
            with(density) { (20.dp - rowBottomFromThisContentBottomDp.dp).roundToPx() }
        )
}
