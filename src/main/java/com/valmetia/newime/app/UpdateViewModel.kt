/*
 * Runs app update checks and turns their results into one observable UpdateUiState. startCheck
 * reuses a still-active check, or starts a new coroutine for runUpdateCheck, tracked by checkJob
 * and checkRequest. A manual request made during an automatic check takes that check over.
 * handleCheckResult shows a dialog or a notice depending on the result and on who owns the check.
 * startUpdate passes the found update to dispatcher, whose events flow back through onActionEvent
 * into the same state.
 */
package com.valmetia.newime.app

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui3.Snapshot
import app.ui3.UpdateMode
import app.ui3.UpdateNotice
import app.ui3.UpdateUiState
import app.update.Available
import app.update.UpdateActionEvent
import app.update.UpdateInfo
import app.update.UpdateLevel
import app.update.UpdateStatus
import app.update.NoUpdate
import app.update.UpdateError
import app.update.UpdateResult
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * updateSource produces one check result per call; dispatcher receives the update to install plus
 * a callback for its progress events.
 */
class UpdateViewModel internal constructor(
    private val updateSource: suspend () -> UpdateResult,
    private val dispatcher: (UpdateInfo, (UpdateActionEvent) -> Unit) -> Unit
) : ViewModel() {

    val uiState: StateFlow<UpdateUiState>

    /**
     * Elapsed realtime is used, so the manual minimum display time is unaffected by wall-clock
     * changes.
     */
    private val currentTimeProvider: () -> Long = { SystemClock.elapsedRealtime() }
    private val delayFunction: suspend (Long) -> Unit = { delay(it) }
    private val _uiState = MutableStateFlow(UpdateUiState())
    private var updateCheckEnabled = true
    /**
     * checkJob and checkRequest are set and cleared together, by the completion handler in
     * startCheck or by disabling checks.
     */
    private var checkJob: Job? = null
    private var checkRequest: CheckRequest? = null
    /**
     * Gives every notice a distinct id, so consumeNotice clears only the notice it was called for.
     */
    private var messageCounter: Long = 0L
    private var checkInProgress = false

    init {
        uiState = _uiState.asStateFlow()
    }

    /**
     * Returns the running job if one is active, upgrading it to manual when asked; otherwise it
     * creates a request and a new job.
     */
    public fun startCheck(mode: UpdateMode): Job {
        val currentJob = checkJob
        if (currentJob != null && currentJob.isActive) {
            if (mode == UpdateMode.MANUAL) {
                val currentRequest = checkRequest
                if (currentRequest != null) {
                    val timestamp = currentTimeProvider.invoke()
                    synchronized(currentRequest) {
                        // The check is already manual, so its original start time stays and the
                        // minimum display time is not restarted.
                        if (currentRequest.owner == UpdateMode.MANUAL) return currentJob
                        currentRequest.owner = UpdateMode.MANUAL
                        // The upgrade time becomes the manual start, so the 1.6 second minimum
                        // counts from this request.
                        currentRequest.state = timestamp
                    }
                    _uiState.update { current ->
                        current.copy(checkSource = UpdateMode.MANUAL)
                    }
                }
            }
            return currentJob
        }

        val timestamp = currentTimeProvider.invoke()
        val request = CheckRequest()
        request.owner = mode
        request.state = if (mode == UpdateMode.MANUAL) timestamp else null

        // LAZY start lets checkRequest, checkJob and the completion handler be in place before
        // runUpdateCheck runs, so its finally block finds its own request.
        val newJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            runUpdateCheck(request)
        }
        checkRequest = request
        checkJob = newJob
        newJob.invokeOnCompletion {
            // The identity check keeps an older job that finishes late from clearing a newer one.
            synchronized(this) {
                if (checkJob === newJob) {
                    checkJob = null
                    checkRequest = null
                }
            }
        }
        newJob.start()
        return newJob
    }

    public fun setUpdateCheckEnabled(enabled: Boolean) {
        val job: Job?
        synchronized(this) {
            // Re-enabling only sets the flag; no check is started here.
            if (updateCheckEnabled == enabled) return
            updateCheckEnabled = enabled
            if (enabled) return
            job = checkJob
            checkJob = null
            checkRequest = null
            // Disabling discards the whole state, including any shown update, dialog and notice.
            _uiState.value = UpdateUiState()
        }
        // The job is cancelled outside the lock.
        job?.cancel(CancellationException("Update checks disabled"))
    }

    /**
     * mode is the request's owner when the result is handled, so an automatic check taken over by
     * a manual one reports like a manual one.
     */
    private fun handleCheckResult(mode: UpdateMode, result: UpdateResult) {
        synchronized(this) {
            // Automatic results that arrive after checks were disabled are dropped.
            if (!updateCheckEnabled && mode != UpdateMode.MANUAL) return
            when (result) {
                NoUpdate -> {
                    if (mode == UpdateMode.MANUAL) {
                        postMessage("\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c", "update.latest")
                    }
                }
                is Available -> {
                    val update = result.update
                    _uiState.update { current ->
                        current.copy(
                            update = update,
                            dialogVisible = mode == UpdateMode.MANUAL || update.updateLevel.level >= 3
                        )
                    }
                }
                is UpdateError -> {
                    if (mode == UpdateMode.MANUAL) {
                        postMessage("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", null)
                    }
                }
            }
        }
    }

    /**
     * The counter is advanced under the lock and the state is updated after it is released.
     */
    internal fun postMessage(title: String, message: String?) {
        val notice: UpdateNotice
        synchronized(this) {
            val counter = messageCounter + 1
            messageCounter = counter
            notice = UpdateNotice(counter, title, message)
        }
        _uiState.update { current -> current.copy(notice = notice) }
    }

    private suspend fun runUpdateCheck(request: CheckRequest) {
        _uiState.update { current ->
            current.copy(isChecking = true, checkSource = request.snapshot().source)
        }
        try {
            // Cancellation is rethrown so the coroutine stops; any other exception becomes
            // UpdateError.
            val result: UpdateResult = try {
                updateSource()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                UpdateError()
            }
            val previousState = request.snapshot().manualStartedAt
            if (previousState != null) {
                // Manual checks keep the checking state visible for at least 1.6 seconds.
                val now = currentTimeProvider.invoke()
                // Example: a manual start at 10,000 ms with the result at 10,500 ms waits 1,100
                // ms; a result at 12,000 ms gives -400, so no wait.
                val delayTime = 1600L - (now - previousState)
                delayFunction.invoke(if (delayTime >= 0) delayTime else 0L)
            }
            // Stops here if the job was cancelled meanwhile, so a cancelled check publishes
            // nothing.
            coroutineContext.ensureActive()
            handleCheckResult(request.snapshot().source, result)
        } finally {
            // NonCancellable lets the cleanup finish even when the check was cancelled.
            withContext(NonCancellable) {
                synchronized(this@UpdateViewModel) {
                    // When checks were disabled, checkRequest is already null and the state was
                    // reset, so nothing is changed.
                    if (checkRequest === request) {
                        _uiState.update { current ->
                            current.copy(isChecking = false, checkSource = null)
                        }
                    }
                }
            }
        }
    }

    fun requestAutomaticCheck() {
        // Manual requests skip this flag and start whatever its value.
        if (updateCheckEnabled) startCheck(UpdateMode.AUTOMATIC)
    }

    fun requestManualCheck() {
        startCheck(UpdateMode.MANUAL)
    }

    fun startUpdate() {
        // The check and the switch to STARTED happen under one lock, so two calls cannot both
        // start an update. The download itself is launched outside the lock.
        val info = synchronized(this) {
            val current = _uiState.value
            val info = current.update
            if (info != null && !current.isActionInProgress) {
                _uiState.update { it.copy(actionStage = UpdateStatus.STARTED, actionMessage = "", progressPercent = null) }
                info
            } else {
                null
            }
        }
        // onActionEvent is passed as the callback, so the dispatcher's events update the action
        // fields.
        if (info != null) dispatcher(info, ::onActionEvent)
    }

    private fun onActionEvent(event: UpdateActionEvent) {
        _uiState.update {
            it.copy(actionStage = event.stage, actionMessage = event.message, progressPercent = event.progressPercent)
        }
    }

    fun dismissDialog() {
        // A FORCE update's dialog stays, and so does any dialog while an action runs.
        _uiState.update {
            if (it.update?.updateLevel != UpdateLevel.FORCE && !it.isActionInProgress) it.copy(dialogVisible = false) else it
        }
    }

    /**
     * A notice posted after this one has a different id and is kept.
     */
    fun consumeNotice(noticeId: Long) {
        _uiState.update { if (it.notice?.id == noticeId) it.copy(notice = null) else it }
    }

    /** The mode of a running check and, for a manual one, when the user asked. */
    private class CheckRequest {
        var owner: UpdateMode = UpdateMode.AUTOMATIC
        /**
         * Holds the manual start time from elapsedRealtime; null while the check is automatic.
         */
        var state: Long? = null

        /**
         * Reads both fields under the request's own lock, the same one startCheck takes when
         * changing them, so owner and time stay consistent.
         */
        fun snapshot(): Snapshot = synchronized(this) { Snapshot(owner, state) }
    }
}
