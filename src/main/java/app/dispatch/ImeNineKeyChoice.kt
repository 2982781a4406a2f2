/*
 * One choice, with equality covering all five fields, including kind and hasNext.
 */
package app.dispatch

data class ImeNineKeyChoice(
    val id: String,
    val text: String,
    val kind: NineKeyKind,
    val consumedDigitCount: Int,
    val hasNext: Boolean,
)
