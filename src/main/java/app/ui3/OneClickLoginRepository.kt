/*
 * Decides whether one-click login is offered, and lets a caller claim it once per configuration
 * generation. applyConfig stores the latest snapshot, clears the cached entry and may bump
 * generation. resolveState derives a config from that snapshot, verifies it and caches an
 * unclaimed entry. runWithLock claims a matching entry before running its block, and all three
 * serialise on the mutex.
 */
package app.ui3

import app.config2.OneClickLoginConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class OneClickLoginRepository
    (
    private val api: OneClickLoginApi,
) {
    // Mutex is not reentrant, so a runWithLock block that calls resolveState or applyConfig would
    // suspend forever.
    private val mutex = Mutex()

    // Bumped whenever the login inputs change; a cached entry only counts for its own generation.
    internal val generation = MutableStateFlow(0L)

    // This field is volatile because ensureCached may write it outside the mutex; null means
    // nothing has been verified for the current inputs.
    @Volatile
    private var cacheEntry: OneClickLoginConfiguration? = null
    private var pendingConfig: OneClickLoginRuntimeSnapshot? = null
    private var config: OneClickLoginConfigurationInputs? = null
    // Like config, this is null before the first applyConfig, so that first call always counts as
    // a change.
    private var enabled: Boolean? = null

    suspend fun ensureCached(
        loginConfig: OneClickLoginConfig,
    ): Boolean {
        if (verify(loginConfig)) {
            cacheEntry = OneClickLoginConfiguration(
                generation.value,
                false,
            )
            return true
        }
        isServiceReachable()
        return false
    }

    suspend fun runWithLock(
        managerGeneration: Long,
        block: suspend () -> Unit,
    ): Boolean = mutex.withLock {
        val entry = cacheEntry ?: return false
        // An entry is claimed only once: with an unclaimed entry at generation 3, runWithLock(3)
        // claims it and runs the block, and a second runWithLock(3) returns false.
        if (entry.generation != managerGeneration || entry.claimed) {
            return false
        }
        cacheEntry = OneClickLoginConfiguration(entry.generation, true)
        try {
            // The block runs with the mutex held, so resolveState and applyConfig wait until it
            // ends.
            block()
        } catch (exception: Throwable) {
            // Release the claim so the entry can be used again.
            cacheEntry = OneClickLoginConfiguration(entry.generation, false)
            // Catching Throwable covers cancellation too, so a cancelled block also frees the
            // claim before the exception is rethrown.
            throw exception
        }
        return true
    }

    // Cancellation is rethrown so callers still stop; any other Exception from ReadyCheckTask
    // counts as not ready.
    suspend fun verify(config: OneClickLoginConfig): Boolean = try {
        withContext(Dispatchers.Main.immediate) {
            ReadyCheckTask(api = api, config = config)()
        }
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        false
    }

    suspend fun resolveState(): OneClickLoginState = mutex.withLock {
        // An existing entry answers without verifying again: a claimed entry gives DISABLED and an
        // unclaimed one gives READY.
        cacheEntry?.let { entry ->
            return if (entry.claimed) {
                OneClickLoginState.DISABLED
            } else {
                OneClickLoginState.READY
            }
        }
        val snapshot = pendingConfig ?: return OneClickLoginState.DISABLED
        val config = if (
            snapshot.nordeVexAvailable &&
            snapshot.privacyAccepted &&
            snapshot.featureEnabled &&
            !snapshot.isAuthenticated
        ) {
            // A businessId made only of spaces trims to empty and yields DISABLED.
            val businessId = snapshot.businessId.trim()
            if (businessId.isNotEmpty()) {
                OneClickLoginConfig(
                    businessId = businessId,
                    agreementInitiallyChecked = snapshot.agreementInitiallyChecked,
                )
            } else {
                null
            }
        } else {
            null
        } ?: return OneClickLoginState.DISABLED
        // Verification runs while the mutex is held, and success leaves an unclaimed entry for
        // runWithLock.
        return if (ensureCached(config)) {
            OneClickLoginState.READY
        } else {
            OneClickLoginState.UNAVAILABLE
        }
    }

    suspend fun isServiceReachable(): Boolean =
        try {
            // The service counts as reachable when checkAvailability returns without throwing; its
            // result is not used.
            api.checkAvailability()
            true
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            false
        }

    suspend fun applyConfig(snapshot: OneClickLoginRuntimeSnapshot) {
        mutex.withLock {
            pendingConfig = snapshot
            val businessId = snapshot.businessId.trim()
            val newConfig = OneClickLoginConfigurationInputs(
                nordeVexAvailable = snapshot.nordeVexAvailable,
                privacyAccepted = snapshot.privacyAccepted,
                featureEnabled = snapshot.featureEnabled,
                businessId = businessId,
                agreementInitiallyChecked = snapshot.agreementInitiallyChecked,
            )
            val privacySettingChanged = newConfig != config
            val authenticationChanged = snapshot.isAuthenticated != enabled
            if (!privacySettingChanged && !authenticationChanged) {
                return@withLock
            }
            val hadCache = cacheEntry != null
            cacheEntry = null
            // An authentication change alone clears the cache but keeps the generation; only
            // changed inputs advance it.
            if (privacySettingChanged) {
                val current = generation.value
                if (current == Long.MAX_VALUE) {
                    throw IllegalStateException(
                        "One-click login configuration generation exhausted"
                    )
                }
                generation.value = current + 1
                config = newConfig
            }
            enabled = snapshot.isAuthenticated
            if (hadCache) {
                isServiceReachable()
            }
        }
    }
}
