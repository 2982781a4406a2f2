/*
 * Import outcome carrying a text rejection reason, printed as Rejected(reason=...).
 */
package app.skin

data class SkinRejected(
    val reason: String,
) : SkinImportOutcome {
    override fun toString(): String = "Rejected(reason=$reason)"
}
