/*
 * Bundles a parsed manifest and skin document with the package's SHA-256 string.
 */
package app.skin

data class InspectedSkinPackage(
    val manifest: OesManifest,
    val document: SkinDocument,
    val packageSha256: String
)
