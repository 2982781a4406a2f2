package builtin

import app.skin.ResolvedKeyboardSkin
import app.skin.SkinRuntimeAssets

/**
 * The skins that ship with the app; their colours are the keyboard's own, so they carry no
 * document or files. "light-default" is the default skin.
 */
fun builtInSkins(): List<ResolvedKeyboardSkin> =
    listOf("light-default", "skin-clean-morning", "skin-warm-gradient", "skin-starry-keys").map { id ->
        ResolvedKeyboardSkin(id, id, 1, "1.0", true, null, SkinRuntimeAssets(null), null)
    }
