package app.env

/**
 * The app's backend environment. Only "production" ships; AppEnvConfig picks it by name.
 * Smallest form for the reward store (issue 4 owns the network layer that also reads it).
 */
class Environment(@JvmField val name: String, val id: String, val host: String) {
    /** The preference or file key for this environment; production keeps the bare key. */
    fun resolveKey(key: String): String = if (name == "production") key else "${key}_$name"

    companion object {
        @JvmField
        val entries: List<Any> = listOf(Environment("production", "production", "content.example"))
    }
}
