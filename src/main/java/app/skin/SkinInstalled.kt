/*
 * Import outcome holding the installed skin summary and an updated flag.
 */
package app.skin

data class SkinInstalled(
    val skin: InstalledSkinSummary,
    val updated: Boolean,
) : SkinImportOutcome {
    override fun toString(): String = "Installed(skin=$skin, updated=$updated)"
}
