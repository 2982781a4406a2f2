/*
 * Starts or stops a MainActivity's network monitor in response to Boolean availability values. A
 * false value stops the monitor and notifies the activity. A true value takes the monitor's lock
 * and registers a default-network callback once, publishing the current validated-internet state
 * before registering. Generation numbers guard both steps: the collector's generation is checked
 * against the activity's, and each registration attempt is checked against the monitor's.
 */
package app.ui3

import android.net.NetworkCapabilities
import app.config2.NetworkAvailabilityCallback
import com.valmetia.newime.app.MainActivity
import kotlinx.coroutines.flow.FlowCollector

class NetworkAvailabilityCollector(
    val activity: MainActivity,
    val generation: Long
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A collector built for an older activity generation drops every value, so it cannot stop
        // or restart the current monitoring.
        if (activity.networkMonitorGeneration != generation) return
        if (!value) {
            activity.networkMonitor().stop()
            activity.onNetworkMonitoringStopped()
            return
        }
        val monitor = activity.networkMonitor()
        synchronized(monitor) {
            if (!monitor.registered) {
                // Example: monitor generation 4 gives attempt 5; the callback is built with 5, and
                // the rollback below compares against it.
                val attempt = monitor.generation + 1L
                monitor.generation = attempt
                val callback = NetworkAvailabilityCallback(monitor, attempt)
                monitor.registered = true
                monitor.callback = callback
                val connectivityManager = monitor.connectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
                // Publish the current state before the callback starts reporting changes.
                monitor.networkAvailable.value = capabilities != null &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                val registration = runCatching {
                    monitor.connectivityManager.registerDefaultNetworkCallback(callback)
                }
                // Roll back only if no newer registration attempt has started meanwhile.
                if (registration.exceptionOrNull() != null && monitor.generation == attempt) {
                    monitor.registered = false
                    monitor.callback = null
                    // Moving past the failed attempt (5 to 6) leaves the monitor on a generation
                    // that no longer equals the failed attempt's number.
                    monitor.generation = attempt + 1L
                    monitor.networkAvailable.value = false
                }
            }
        }
    }
}
