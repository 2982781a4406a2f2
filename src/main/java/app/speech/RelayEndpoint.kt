/*
 * Holds one relay's route index, host and port; AoqUtils.toConnectConfig copies each into an
 * AoqRelayEndpoint.
 */
package app.speech

internal data class RelayEndpoint(
    @JvmField val routeIndex: Int,
    @JvmField val endpoint: String,
    @JvmField val port: Int,
) {
    override fun toString(): String =
        "AliyunAoqRelayEndpoint(routeIndex=$routeIndex, endpoint=$endpoint, port=$port)"
}
