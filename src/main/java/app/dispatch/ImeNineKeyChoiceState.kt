package app.dispatch

/**
 * The defaults give an empty state: revision 0, no input and no choices.
 */
data class ImeNineKeyChoiceState(
    val revision: Long = 0L,
    val rawInput: String = "",
    val resolvedSpelling: String = "",
    val consumedDigitCount: Int = 0,
    val canStepBack: Boolean = false,
    val choices: List<ImeNineKeyChoice> = emptyList(),
)
