/*
 * Describes one prefetch run: its id, its deferred readiness, and an optional, replaceable timeout
 * job.
 */
package quicklogin.ui

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

internal data class PrefetchFlight(
    val id: Long,
    val result: CompletableDeferred<YidunQuickLoginReadiness>, // 预取结果
    var timeoutJob: Job? = null,
)
