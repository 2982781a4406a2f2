/*
 * Resolved update target carrying a typed UpdateLevel, download URL and hash strings; installer
 * package defaults to null, package name to empty.
 */
package app.update

data class UpdateInfo(
    val targetVersionCode: Long,
    val targetVersionName: String,
    val updateLevel: UpdateLevel,
    val releaseNotes: List<String>,
    val apkUrl: String,
    val sha256: String,
    val signatureSha256: String,
    val installerPackageName: String? = null,
    val packageName: String = "",
)
