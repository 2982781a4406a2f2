/*
 * Pairs an image path with the largest pixel dimension requested.
 */
package app.keyboard.ui

data class SkinImageRequest(
    val path: String,
    val targetMaxDimensionPx: Int
)
