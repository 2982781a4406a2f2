/*
 * Outcome of a point-reading click, whose snapshot and fingerprint default to null.
 */
package app.ui3

internal data class PointReadingClickResult(
    val outcome: ErrorCode,
    val snapshot: AccessibilityReadingSnapshot? = null,
    val targetFingerprint: String? = null,
)
