/*
 * Describes a resolved skin: its identity and version, whether it is built in, an optional parsed
 * document, its runtime assets and an optional verified content id.
 */
package app.skin

data class ResolvedKeyboardSkin(
    val id: String,
    val name: String,
    val versionCode: Int,
    val versionName: String,
    val builtIn: Boolean,
    val document: SkinDocument?,
    val assets: SkinRuntimeAssets,
    val verifiedContentId: String?,
) {
    /**
     * Resolves a key style in priority order: a key override, then a role override's style, then
     * the kind default. If a key has no override, its role is tried. Returns null when there is no
     * document.
     */
    fun findAsset(key: AssetKey?, role: AssetKey2?, kind: AssetKind): SkinKeyStyle? {
        val d = document ?: return null
        return key?.let { d.keyOverrides[it.id] }
            ?: role?.let { d.roleOverrides[it.id] }?.style
            ?: defaultStyle(d, kind)
    }

    /**
     * Maps each AssetKind to its matching entry in keyStyles, which may itself be null.
     */
    private fun defaultStyle(skinDocument: SkinDocument, type: AssetKind): SkinKeyStyle? {
        val res: SkinKeyStyle? = when (type) {
            AssetKind.Base -> skinDocument.keyStyles.base
            AssetKind.Function -> skinDocument.keyStyles.function
            AssetKind.Accent -> skinDocument.keyStyles.accent
        }
        return res
    }
}
