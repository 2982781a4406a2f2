/*
 * Serializable skin package manifest with identity, version and compatibility numbers, entry and
 * preview paths, and per-file digests; only description may be absent.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable
data class OesManifest(
    val formatVersion: Int,
    val skinApi: Int,
    val id: String,
    val name: String,
    val author: String,
    val description: String = "",
    val versionCode: Int,
    val versionName: String,
    val minAppVersionCode: Int,
    val entry: String,
    val preview: String,
    val files: List<OesFileDigest>,
)
