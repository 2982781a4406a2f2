/*
 * An installed skin package's identity, versions, origin, hashes and timestamps; PackageStore
 * builds one per installed skin for the installer's decision.
 */
package app.skin

/** What the app records about an installed skin package. */
data class ManagedSkinRecord(
    val skinId: String,
    val name: String,
    val author: String,
    val description: String,
    val versionCode: Int,
    val versionName: String,
    val packageId: String?,
    val kind: ContentPackageKind,
    val source: String?,
    val originalPackageSha256: String,
    val packageSha256: String,
    val contentDigest: String,
    val downloadedTimestamp: Long,
    val installedTimestamp: Long,
) {
    /**
     * Always equals skinId.
     */
    val id: String
        get() = skinId
}
