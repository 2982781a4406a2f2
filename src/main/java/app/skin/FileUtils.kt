package app.skin

import java.security.MessageDigest

/** Checks for skin ids and package paths, and the package hash. */
internal object FileUtils {
    private val ID_PATTERN = Regex("[a-z0-9][a-z0-9._-]{0,63}")

    /** A skin id is also its directory name: lower-case letters, digits, '.', '_' and '-'. */
    fun validateId(id: String) {
        require(ID_PATTERN.matches(id) && id != "." && id != "..") { "Invalid skin id: $id" }
    }

    /** A package path is relative and stays inside the package. */
    fun validatePath(path: String) {
        require(path.isNotBlank() && !path.startsWith("/") && '\\' !in path) { "Invalid path: $path" }
        require(path.split('/').none { it.isEmpty() || it == "." || it == ".." }) { "Invalid path: $path" }
    }

    fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
