/*
 * Pairs an UpdateMode source with a manual start time, which is null when absent.
 */
package app.ui3

data class Snapshot(val source: UpdateMode, val manualStartedAt: Long?)
