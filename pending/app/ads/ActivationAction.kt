/*
 * Returns early when the SDK is already Active, or when a caller that does not own the attempt
 * sees a Failed state or synced personalization. Otherwise completeAttempt records the
 * initialization result before any state is published.
 */
package app.ads

import app.ime.util2.validateAppId

/**
 * Runs reset, personalization sync and SDK initialization, then publishes the resulting SDK state.
 */
internal class ActivationAction(
    private val manager: AdManager,
    private val force: Boolean
) {
    suspend operator fun invoke() {
        val isOwner = with(manager.stateHolder) { beginAttempt(force) }
        val current = manager.readonlyState.value.sdkState
        if (current == Active || (!isOwner && current is Failed)) return
        if (!isOwner && manager.personalizationState.value.isSynced) return

        manager.reset()
        val personalizationSynced = manager.trySync()
        val result = manager.initSafely(force)
        with(manager.stateHolder) { completeAttempt(force, result) }
        // With no failed providers and a successful sync, a pending RestartRequired is kept. A
        // recorded lastError with a null validateAppId result gives ListClickCallback. Anything
        // else becomes Failed("activation_required").
        if (result.failedProviders.isEmpty() && personalizationSynced) {
            manager.setInitState(
                when {
                    current is RestartRequired -> current
                    manager.lastError != null && manager.config.validateAppId() == null -> ListClickCallback
                    else -> Failed("activation_required")
                }
            )
            return
        }
        // A failed sync takes priority. For example, providers A and B failing gives
        // "personalization:A, B".
        val reason = when {
            !personalizationSynced -> "release_failed"
            else -> "personalization:" + result.failedProviders.joinToString { it.name }
        }
        manager.setInitState(Failed(reason))
    }
}
