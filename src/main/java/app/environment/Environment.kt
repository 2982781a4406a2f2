package app.environment

/**
 * The backend environment the app talks to. [host] is the business API's host; names of local
 * stores pass through the resolve functions so that each environment keeps its own data.
 */
enum class Environment(val id: String, val host: String) {
    TEST("test", "test.content.example"),
    PRODUCTION("production", "content.example");

    fun resolve(name: String): String = if (this == PRODUCTION) name else "${name}_$id"

    fun resolveName(name: String): String = resolve(name)

    fun resolveKey(key: String): String = resolve(key)

    fun resolvePath(fileName: String): String =
        if (this == PRODUCTION) fileName else fileName.substringBeforeLast('.') + "_$id" +
            fileName.substring(fileName.lastIndexOf('.').takeIf { it >= 0 } ?: fileName.length)
}
