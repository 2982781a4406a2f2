package app.skin

import java.io.File

/**
 * A downloaded skin package and where it came from. The package hash is read from the file when
 * first asked for.
 */
data class DownloadedFile(
    val file: File,
    val source: String?,
    val packageId: String? = null,
    val signatureFingerprint: String? = null,
) {
    val sha256: String by lazy { sha256(file) }
}
