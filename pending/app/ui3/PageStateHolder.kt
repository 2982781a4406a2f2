/*
 * Holds the load state of a page or a config screen as a StateFlow and controls which coroutine
 * job may change it. The three-argument constructor starts Idle and runs loadAction through
 * loadPageSuspend. The two-argument constructor starts with InitialConfigState and stages config
 * updates through delayedCommit. loadIfNeeded and updateState are synchronized and track a single
 * job between them. Each update replaces pending with a fresh marker, which is handed to that
 * update's commit as expectedMarker.
 */
package app.ui3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PageStateHolder {
    /**
     * The last launched job. loadIfNeeded checks whether it is still active, and updateState
     * cancels it before each update.
     */
    private var job: Job? = null
    private val scope: CoroutineScope
    val loadAction: suspend () -> Unit
    val onError: (Throwable) -> Unit
    /**
     * Typed Any because it carries PageState values in page mode and ConfigState values in config
     * mode.
     */
    val state: MutableStateFlow<Any>
    val readOnlyState: StateFlow<Any>

    /**
     * 页面加载时是“已加载”标记流；配置更新时是最近一次更新的标记对象。
     */
    var pending: Any? = null

    constructor(
        scope: CoroutineScope,
        loadAction: suspend () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        this.scope = scope
        this.loadAction = loadAction
        this.onError = onError
        state = MutableStateFlow<Any>(PageState.Idle)
        readOnlyState = state.asStateFlow()
        pending = MutableStateFlow(false)
    }

    constructor(
        scope: CoroutineScope,
        onError: (Throwable) -> Unit,
    ) {
        this.scope = scope
        loadAction = DefaultLoadAction
        this.onError = onError
        state = MutableStateFlow<Any>(InitialConfigState)
        readOnlyState = state.asStateFlow()
    }

    /**
     * Starts a load if one is needed, then suspends until state equals Ready. Once first returns,
     * the comparison is always true. After Failed it keeps waiting until a later loadIfNeeded call
     * succeeds.
     */
    suspend fun awaitReady(): Boolean {
        loadIfNeeded()
        return readOnlyState.first { currentState ->
            currentState == PageState.Ready
        } == PageState.Ready
    }

    @Synchronized
    fun loadIfNeeded() {
        // Returns without work when the page is already Ready or a job is still active. From Idle
        // or Failed with no live job, a new load is launched, so a failed page is retried on the
        // next call.
        if (state.value == PageState.Ready) return
        if (job?.isActive == true) return
        // Loading is published before launch, so the state shows a load in flight even before the
        // coroutine starts.
        state.value = PageState.Loading
        job = scope.launch { loadPageSuspend(this@PageStateHolder) }
    }

    @Synchronized
    fun updateState(pending: ConfigState) {
        // Cancels the previous delayed commit or load, so an older config cannot be committed
        // after this newer one.
        job?.cancel()
        // A new object on every call, never equal to any earlier marker.
        val marker = Any()
        this.pending = marker
        state.value = pending
        // Only a ValidVoiceConfig schedules a commit. Any other ConfigState is published, and the
        // method returns.
        val pendingConfig = pending as? ValidVoiceConfig ?: return
        job = scope.launch {
            delayedCommit(
                pending = pendingConfig,
                stateHolder = this@PageStateHolder,
                expectedMarker = marker,
            )
        }
    }
}
