/*
 * Holds adaptive handwriting pause state: a level, recent samples, and round and direction
 * counters.
 */
package app.dispatch

internal data class HandwritingPauseProfile(
    val level: Int = 3,
    val samples: List<HandwritingPauseSample> = emptyList(),
    val validRounds: Int = 0,
    val roundsSinceChange: Int = 4,
    val direction: Int = 0,
    val directionCount: Int = 0,
    val fastSelectionStreak: Int = 0,
)
