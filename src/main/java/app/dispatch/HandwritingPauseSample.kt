/*
 * One handwriting round's stroke gaps and optional candidate-selection reaction time.
 */
package app.dispatch

internal data class HandwritingPauseSample(
    val gapsMillis: List<Long>,
    val selectionReactionMillis: Long?,
)
