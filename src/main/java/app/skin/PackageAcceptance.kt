package app.skin

import java.io.File

/** The installer's decision about a staged package against what is installed. */
sealed interface PackageAcceptance {
    /** An installed copy has a higher version; nothing changes. */
    data object NewerInstalled : PackageAcceptance

    /** The same version with the same content is installed; nothing changes. */
    data object Unchanged : PackageAcceptance

    /** content (a verified, unpacked package) replaces the installed copy. */
    data class Install(
        val content: File,
        val contentDigest: String,
        val record: ManagedSkinRecord,
        val signatureFingerprint: String?,
    ) : PackageAcceptance
}
