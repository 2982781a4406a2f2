/*
 * Serializable user record whose uid falls back to a fixed default string when none is given.
 */
package speech

import kotlinx.serialization.Serializable

@Serializable
internal data class DoubaoUser(
    val uid: String = "com.gzme.imekxsrf",
)
