/*
 * Epoch bookkeeping that starts with clearedThrough one below writeEpoch and no pending epochs.
 */
package app.dispatch

data class HandwritingInputBoundary(
    val owner: Long = 0L,
    val writeEpoch: Long = 0L,
    val clearedThrough: Long = -1L,
    val pendingEpochs: Set<Long> = emptySet(),
)
