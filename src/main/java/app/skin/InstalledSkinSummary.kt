/*
 * Plain value holder for one installed skin; only source may be null.
 */
package app.skin

data class InstalledSkinSummary(
    val id: String,
    val name: String,
    val author: String,
    val description: String,
    val versionCode: Int,
    val versionName: String,
    val source: String?,
    val packageSha256: String
)
