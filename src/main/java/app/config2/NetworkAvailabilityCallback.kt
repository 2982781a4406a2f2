/*
 * Forwards default-network callbacks to a NetworkMonitor. Each report is tagged with the
 * generation this callback was created for, and the monitor drops reports whose generation no
 * longer matches.
 */
package app.config2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class NetworkAvailabilityCallback(
    private val monitor: NetworkMonitor,
    private val networkId: Long,
) : ConnectivityManager.NetworkCallback() {

    /**
     * The network argument is ignored and the active network is queried again, so the report
     * reflects whatever is the default now.
     */
    override fun onAvailable(network: Network) {
        val active = monitor.connectivityManager.activeNetwork
        val caps = active?.let { monitor.connectivityManager.getNetworkCapabilities(it) }
        // The result is valid only when both the internet and validated capabilities are present;
        // a null active network or null capabilities gives false.
        val valid = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        monitor.updateState(networkId, valid)
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        val valid = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        monitor.updateState(networkId, valid)
    }

    /**
     * Another network may already be active when one is lost, so the state is worked out again
     * rather than set to false.
     */
    override fun onLost(network: Network) {
        val active = monitor.connectivityManager.activeNetwork
        val caps = active?.let { monitor.connectivityManager.getNetworkCapabilities(it) }
        val valid = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        monitor.updateState(networkId, valid)
    }
}
