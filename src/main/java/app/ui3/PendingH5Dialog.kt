package app.ui3

import kotlinx.coroutines.CompletableDeferred

/**
 * Holds an H5 dialog spec together with its result under an id.
 */
internal data class PendingH5Dialog(
    val id: Long,
    val spec: H5DialogSpec,
    val result: CompletableDeferred<*>,
)
