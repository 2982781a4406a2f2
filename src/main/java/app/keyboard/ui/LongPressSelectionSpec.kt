/*
 * Describes the choices in a long-press popup and checks them on construction. With three options,
 * indices 0 to 2 pass, while 3 or an empty list throws IllegalArgumentException.
 */
package app.keyboard.ui

data class LongPressSelectionSpec(
    val options: List<CandidateItem>,
    val defaultIndex: Int,
    val swipeUpIndex: Int? = null,
    val selectByPopupPosition: Boolean = false,
) {
    init {
        require(options.isNotEmpty()) { "Long-press options must not be empty" }
        require(defaultIndex in options.indices) { "Default index is outside the options" }
        if (swipeUpIndex != null) {
            require(swipeUpIndex in options.indices) { "Swipe-up index is outside the options" }
        }
    }
}
