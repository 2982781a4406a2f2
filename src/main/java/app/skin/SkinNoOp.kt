/*
 * Import outcome that carries only a skin summary, printed as NoOp.
 */
package app.skin

data class SkinNoOp(
    val skin: InstalledSkinSummary,
) : SkinImportOutcome {
    override fun toString(): String = "NoOp(skin=$skin)"
}
