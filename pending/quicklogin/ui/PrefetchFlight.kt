package quicklogin.ui

import app.coroutines.scope.CompletableSignal
import app.coroutines.scope.ReplaceSession

/**
 * timeoutJob is a var so a timeout can be attached after creation. Null means none is attached.
 */
internal data class PrefetchFlight(
    val id: Long,
    val result: CompletableSignal, // 预取结果
    var timeoutJob: ReplaceSession? = null,
)
