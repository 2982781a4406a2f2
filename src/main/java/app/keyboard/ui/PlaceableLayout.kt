/*
 * Places the single measured child at the layout's origin for both kinds. placeRelative mirrors x
 * in right-to-left layouts, so the child always sits at the start edge.
 */
package app.keyboard.ui

import androidx.compose.ui.layout.Placeable

internal class PlaceableLayout(
    private val placeable: Placeable,
    private val kind: Int,

) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        when (kind) {
            0 -> {
                with(placementScope) { placeable.placeRelative(0, 0) }
            }
            else -> {
                with(placementScope) { placeable.placeRelative(0, 0) }
            }
        }
    }
}
