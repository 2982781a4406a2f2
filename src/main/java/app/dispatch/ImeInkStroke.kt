/*
 * One stroke, with equality comparing the point lists element by element.
 */
package app.dispatch

data class ImeInkStroke(
    val points: List<ImeInkPoint>,
)
