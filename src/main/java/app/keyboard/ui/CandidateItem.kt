/*
 * Holds a display label and an optional value; toString reports it under the name
 * LongPressSelectionOption.
 */
package app.keyboard.ui

data class CandidateItem(
    val label: String,
    val value: String?,
) {
    override fun toString(): String = "LongPressSelectionOption(label=$label, value=$value)"
}
