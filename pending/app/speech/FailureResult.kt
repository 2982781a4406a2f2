/*
 * Carries a failure's Throwable as a FigmaKeyUpdate, and toString shows only that error.
 */
package app.speech

internal data class FailureResult(internal val error: Throwable) : FigmaKeyUpdate {
    override fun toString(): String = "Failure(error=$error)"
}
