/*
 * Holds the profile screen's state as a StateFlow that starts as Guest, and runs loads and
 * nickname saves in the given scope. setOwner switches the owner, cancels running jobs, and then
 * either resets to Guest or starts a load. load and submit launch loadUserProfile and
 * updateNicknameJob, which write back through mutableState. A version counter, bumped on an owner
 * change or a forced load, lets those jobs drop stale results through isCurrent. Creating the
 * holder also launches observeSettingsFlow.
 */
package feature.mine.ui

import app.remote.ClientSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import reward.RewardUserProfile

class ProfileStateHolder(
    private val scope: CoroutineScope,
    val sessions: StateFlow<ClientSession?>,
    private val currentUserProvider: () -> ClientSession?,
    internal val dataSource: suspend () -> RewardUserProfile,
    val updateNickname: suspend (String) -> RewardUserProfile,
) {
    val mutableState = MutableStateFlow<FlowInput>(FlowInput.Guest)
    val state = mutableState.asStateFlow()

    private var owner: PersonalProfileOwner? = null
    /**
     * Each job captures this value, so any later bump marks its result stale.
     */
    private var version = 0L
    private var loadJob: Job? = null
    private var pendingJob: Job? = null

    init {
        scope.launch { observeSettingsFlow(this@ProfileStateHolder) }
    }

    /**
     * Example: a save requested at version 3 is stale after setOwner raises version to 4, even if
     * the owner is the same again.
     */
    fun isCurrent(owner: PersonalProfileOwner, requestVersion: Long): Boolean =
        requestVersion == version &&
            owner == this.owner &&
            owner == currentUserProvider()?.toNickname()

    fun setOwner(ownerValue: PersonalProfileOwner?) {
        if (ownerValue == owner) return
        owner = ownerValue
        version++
        loadJob?.cancel()
        pendingJob?.cancel()
        loadJob = null
        pendingJob = null
        if (ownerValue == null) {
            mutableState.value = FlowInput.Guest
        } else {
            load(ownerValue, force = false)
        }
    }

    fun load(ownerValue: PersonalProfileOwner, force: Boolean) {
        // A load for anyone other than the current session's user is ignored and leaves the state
        // untouched.
        if (ownerValue != currentUserProvider()?.toNickname()) return
        if (force) version++
        val requestVersion = version
        owner = ownerValue
        loadJob?.cancel()
        pendingJob?.cancel()
        pendingJob = null
        mutableState.value = LoadingState(ownerValue)

        loadJob = scope.launch { loadUserProfile(this@ProfileStateHolder, ownerValue, requestVersion) }
    }

    /** Saves the shown draft; a newer owner or a forced load drops the answer (see isCurrent). */
    fun submit(content: NicknameEditContent) {
        // Submitting does not bump version, so a running load is not invalidated by a save.
        val requestVersion = version
        pendingJob?.cancel()
        mutableState.value = State(content.copy(submitting = true, notice = null))
        pendingJob = scope.launch {
            updateNicknameJob(this@ProfileStateHolder, content.draftNickname.trim(), content.owner, requestVersion, content)
        }
    }
}
