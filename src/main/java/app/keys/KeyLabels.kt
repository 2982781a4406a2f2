package app.keys

import app.dispatch.InputMethod
import app.dispatch.KeyType

/** The key type a keyboard mode's input is reported under (a picked candidate's source). */
object KeyLabels {
    fun keyTypeFor(mode: InputMethod): KeyType = when (mode) {
        InputMethod.Handwriting -> KeyType.HANDWRITING
        InputMethod.Stroke -> KeyType.STROKE
        InputMethod.English, InputMethod.EnglishWords -> KeyType.ENGLISH
        InputMethod.Number -> KeyType.NUMBER
        InputMethod.Symbols -> KeyType.SYMBOL
        InputMethod.Emoji -> KeyType.EMOJI
        InputMethod.Clipboard -> KeyType.CLIPBOARD
        InputMethod.Pinyin26, InputMethod.PinyinT9 -> KeyType.OTHER
    }
}
