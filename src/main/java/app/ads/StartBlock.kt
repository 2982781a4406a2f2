package app.ads

import app.ime.util2.validateAppId

/**
 * Starts the SDK for the manager's config and applies the personalization switch. Runs under the
 * manager's lock.
 */
internal class StartBlock(private val manager: AdManager) {
    suspend operator fun invoke() {
        val config = manager.config
        validateAppId(config)?.let {
            manager.setInitState(Failed(it.name))
            return
        }
        val appId = config.appId.trim()
        // The SDK starts only once the privacy switch has been handed to the loader.
        val desired = manager.personalizationState.value.desiredEnabled
        manager.initSafely(desired)
        val outcome = manager.fetchWithTimeout(appId)
        if (outcome is FailedWithMessage) {
            // The SDK was started under another app id in this process.
            val started = manager.lastError
            manager.setInitState(
                if (outcome.message == "restart_required" && started != null) RestartRequired(started, appId) else Failed(outcome.message)
            )
            return
        }
        // lastError keeps the app id the SDK runs under; SyncConfigAction compares it.
        manager.lastError = appId
        manager.setInitState(Active)
        val applied = manager.initSafely(desired)
        manager.stateHolder.applied(desired, applied.failedProviders.mapTo(linkedSetOf()) { it.name })
        manager.setInitState(if (manager.personalizationState.value.isInSync) ListClickCallback else Active)
    }
}
