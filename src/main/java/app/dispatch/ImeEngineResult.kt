/*
 * Engine output whose defaults mean no commit text, no request and nothing cleared.
 */
package app.dispatch

data class ImeEngineResult(
    val state: ImeUiState,
    val commitText: String = "",
    val command: ImeRequest = ImeRequest.None,
    val handwritingCleared: Boolean = false,
)
