package app.keyboard.layout

import app.dispatch.InputMethod
import app.keyboard.ui.BottomKeySlot
import app.skin.AssetKey

/** The skin's id ("mode.key", AssetKey) of a bottom-row key in a mode, or null where skins have none. */
fun keySpecFor(mode: InputMethod, slot: BottomKeySlot): AssetKey? {
    val prefix = when (mode) {
        InputMethod.Pinyin26 -> "pinyin26"
        InputMethod.PinyinT9 -> "pinyinT9"
        InputMethod.English, InputMethod.EnglishWords -> "english"
        InputMethod.Number -> "number"
        InputMethod.Stroke -> "stroke"
        InputMethod.Handwriting -> "handwriting"
        else -> return null
    }
    return AssetKey.entries.firstOrNull { it.id == "$prefix.${slot.id}" }
}
