/*
 * Serializable holder for one base URL, empty by default and encoded under a fixed serial name.
 */
package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.RemoteNetworkConfig")
data class RemoteNetworkConfig(
    val businessApiBaseUrl: String = ""
)
