package app.skin

import kotlinx.serialization.Serializable

/** Path, MIME type, size and SHA-256 digest of one file in an `.oes` skin package. */
@Serializable
data class OesFileDigest(
    val path: String,
    val mime: String,
    val size: Long,
    val sha256: String
)
