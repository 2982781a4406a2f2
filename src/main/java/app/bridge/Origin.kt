package app.bridge

data class Origin(
    val host: String,
) {
    /**
     * Always https with no port.
     */
    val url = "https://$host"
}
