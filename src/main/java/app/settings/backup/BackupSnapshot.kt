/*
 * Holds a successful backup parse: format version, decoded settings and the count of setting keys
 * read.
 */
package app.settings.backup

internal data class BackupSnapshot(
    val version: Int,
    val settings: UserSettings,
    val fieldCount: Int,
) {
    override fun toString(): String =
        "Valid(version=$version, settings=$settings, fieldCount=$fieldCount)"
}
