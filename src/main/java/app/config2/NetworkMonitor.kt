/*
 * Tracks whether the default network has validated internet access and exposes the answer as a
 * StateFlow. awaitValidated registers a callback tagged with the current generation, does one
 * direct check, then suspends until the flow turns true. stop bumps the generation, unregisters
 * the callback and resets the state to false. Callback reports and direct checks both publish
 * under the monitor lock, and the generation and update counter keep a stale callback or a slow
 * direct check from overwriting fresher state.
 */
package app.config2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class NetworkMonitor(context: Context) {
    internal val connectivityManager: ConnectivityManager =
        context.getSystemService(ConnectivityManager::class.java)!!
    private val connectedState = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = connectedState.asStateFlow()
    private var registered = false
    /**
     * stop increments this; each callback carries the value it was created with, and reports from
     * older ones are dropped.
     */
    private var generation = 0L
    /**
     * Counts accepted callback reports, so checkValidNetwork can tell whether one landed while it
     * queried outside the lock.
     */
    private var updates = 0L
    private var callback: NetworkAvailabilityCallback? = null

    // Re-reads the active network and publishes the result if monitoring is still on the same generation
    // and no callback has published a newer state meanwhile.
    fun checkValidNetwork(): Boolean {
        var seenUpdates = 0L
        val callbackGeneration = synchronized(this) {
            seenUpdates = updates
            generation.takeIf { registered }
        } ?: return false
        val active = connectivityManager.activeNetwork
        val caps = active?.let { connectivityManager.getNetworkCapabilities(it) }
        val valid = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        synchronized(this) {
            if (!registered || generation != callbackGeneration) {
                return false
            }
            // A callback reported while the query ran, so its newer value wins; for example, if
            // seenUpdates is 3 and updates is now 4, the current value is returned.
            if (updates != seenUpdates) {
                return connectedState.value
            }
            connectedState.value = valid
            return valid
        }
    }

    @Synchronized
    fun updateState(networkId: Long, valid: Boolean) {
        if (registered && generation == networkId) {
            updates++
            connectedState.value = valid
        }
    }

    /** Registers the callback once per generation, then suspends until the network is validated. */
    suspend fun awaitValidated() {
        synchronized(this) {
            if (!registered) {
                val networkCallback = NetworkAvailabilityCallback(this, generation)
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
                callback = networkCallback
                registered = true
            }
        }
        // Covers a network that is already validated before the callback first fires.
        checkValidNetwork()
        connected.first { it }
    }

    @Synchronized
    fun stop() {
        generation++
        val activeCallback = callback
        callback = null
        if (registered) {
            activeCallback?.let { value ->
                runCatching { connectivityManager.unregisterNetworkCallback(value) }
            }
            registered = false
        }
        // Resetting means a later awaitValidated waits for a fresh result instead of passing on an
        // old true.
        connectedState.value = false
    }
}
