/*
 * Holds one queued command: its action, run and outcome callbacks, a staleness check, and its
 * enqueue time in System.nanoTime units.
 */
package app.ui3

import app.dispatch.ChoiceAction

data class PendingCommand(
    val action: ChoiceAction?,
    val execute: () -> Unit,
    val onAccepted: () -> Unit,
    val onDiscarded: () -> Unit,
    val onResult: (Boolean) -> Unit,
    val isCurrent: () -> Boolean = { true },
    val handwritingGeneration: Long? = null,
    val requestId: Long = 0L,
    val enqueuedAtNanos: Long = System.nanoTime()
)
