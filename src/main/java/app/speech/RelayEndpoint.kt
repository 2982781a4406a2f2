package app.speech

internal data class RelayEndpoint(
    val routeIndex: Int,
    val endpoint: String,
    val port: Int,
) {
    /**
     * The prefix is the AOQ name, not the class name; all three fields are printed.
     */
    override fun toString(): String =
        "AliyunAoqRelayEndpoint(routeIndex=$routeIndex, endpoint=$endpoint, port=$port)"
}
