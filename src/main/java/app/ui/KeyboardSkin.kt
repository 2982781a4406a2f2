package app.ui

import androidx.compose.ui.graphics.Color
import app.skin.SkinCatalog

/** The keyboard's palette, made from the selected skin's document (or the default skin without one). */
data class KeyboardSkin(
    val id: String,
    val name: String,
    val dayNight: Boolean,
    val keyboardBackground: Color,
    val keyBackground: Color,
    val keyBorderColor: Color,
    val labelColor: Color,
    val specialBackground: Color,
    val successAccent: Color,
    val successAccentContent: Color,
    val activeAccent: Color,
    val amountColor: Color,
) {
    /** The key label colour, under the name the key layer reads. */
    val textColor: Color get() = labelColor

    /** A selected tab's chip (the symbol categories): the key colour on the keyboard's background. */
    val selectedBackground: Color get() = keyBackground

    /** A candidate cell's colours (GridItemContent): the key colour and the label colour. */
    val background: Color get() = keyBackground
    val foreground: Color get() = labelColor

    /** The names the voice panel and the operation bar read: the keyboard, key, label and accent colours. */
    val backgroundColor: Color get() = keyboardBackground
    val surfaceColor: Color get() = keyBackground
    val keyColor: Color get() = keyBackground
    val keyBackgroundColor: Color get() = keyBackground
    val keyTextColor: Color get() = labelColor
    val accentColor: Color get() = successAccent

    /** The names the skinned key (FigmaKey) reads: the base, function and accent key colours and their label colours. */
    val baseBackground: Color get() = keyBackground
    val functionBackground: Color get() = specialBackground
    val accentBackground: Color get() = successAccent
    val baseText: Color get() = labelColor
    val accentText: Color get() = successAccentContent

    /** The long-press popup's colours (LongPressSelectionPopup): the key colours, the chosen option in the accent. */
    val popupBackgroundColor: Color get() = keyBackground
    val popupTextColor: Color get() = labelColor
    val popupSelectedColor: Color get() = successAccent
    val popupSelectedTextColor: Color get() = successAccentContent
}

/**
 * The skin the keyboard shows: the requested id (trimmed), else "light-default", else the first
 * skin; its document's keyboard surface and key styles give the palette (the palette of
 * app.ui3.buildSettings' runtime config), and without a document it is defaultSkin.
 */
fun SkinCatalog.resolveKeyboardSkin(keyboardSkinId: String, defaultSkin: KeyboardSkin): KeyboardSkin {
    val skinId = keyboardSkinId.trim()
    val resolvedSkin = skins.firstOrNull { it.id == skinId }
        ?: skins.firstOrNull { it.id == "light-default" }
        ?: skins.firstOrNull()
        ?: return defaultSkin
    val skinDoc = resolvedSkin.document ?: return defaultSkin
    val k = skinDoc.keyStyles
    val keyboardColor = parseColor(skinDoc.surfaces.keyboard.color)
    return KeyboardSkin(
        id = resolvedSkin.id,
        name = resolvedSkin.name,
        dayNight = keyboardColor.red * 0.2126f + keyboardColor.green * 0.7152f + keyboardColor.blue * 0.0722f < 0.42f,
        keyboardBackground = keyboardColor,
        keyBackground = parseColor(k.base.backgroundColor).copy(alpha = k.base.backgroundOpacity),
        keyBorderColor = parseColor(k.base.borderColor),
        labelColor = parseColor(k.base.textColor),
        specialBackground = parseColor(k.function.backgroundColor).copy(alpha = k.function.backgroundOpacity),
        successAccent = parseColor(k.accent.backgroundColor).copy(alpha = k.accent.backgroundOpacity),
        successAccentContent = parseColor(k.accent.textColor),
        activeAccent = keyboardColor,
        amountColor = parseColor(k.base.textColor),
    )
}

/** A skin's colour: a hex string, with or without '#', as an opaque colour. */
fun parseColor(hex: String) = Color(hex.removePrefix("#").toLong(radix = 16) or 0xFF000000L)
