package app.ui3

import G3.p_2

/**
 * Holds an H5 dialog spec together with its p_2 result under an id.
 */
internal data class PendingH5Dialog(
    val id: Long,
    val spec: H5DialogSpec,
    val result: p_2,
)
