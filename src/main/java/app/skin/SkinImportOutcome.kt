package app.skin

/**
 * Result of installing a downloaded skin package: SkinInstalled, SkinNoOp, SkinRejected or
 * SkinFailure.
 */
sealed interface SkinImportOutcome

/** Installing failed for a reason other than the package itself (storage, I/O). */
class SkinFailure : SkinImportOutcome {
    override fun toString(): String = "Failure"
}
