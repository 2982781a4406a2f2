package app.skin

/** The skins the keyboard can use: the built-in ones, then the installed packages. */
data class SkinCatalog(val skins: List<ResolvedKeyboardSkin>)
