/*
 * Internal snapshot of current version code, package name and nullable installer.
 */
package app.update

internal data class UpdateEnvironment(
    val currentVersionCode: Long,
    val packageName: String,
    val installerPackageName: String?,
)
