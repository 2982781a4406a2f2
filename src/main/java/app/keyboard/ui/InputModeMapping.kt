package app.keyboard.ui

import app.dispatch.InputMethod
import app.settings.backup.InputMode2

/**
 * Inverse of toInputMethod. Voice maps to no InputMethod, so it is never returned; any unmatched
 * method yields null.
 */
internal fun InputMethod.findModeFor(): InputMode2? = InputMode2.entries.firstOrNull { it.toInputMethod() == this }
internal fun InputMode2.toInputMethod(): InputMethod? = when (this) {
    InputMode2.PinyinT9 -> InputMethod.PinyinT9
    InputMode2.Pinyin26 -> InputMethod.Pinyin26
    InputMode2.English -> InputMethod.English
    InputMode2.Stroke -> InputMethod.Stroke
    InputMode2.Handwriting -> InputMethod.Handwriting
    InputMode2.Voice -> null
}
internal fun InputMode2.label(): String = when (this) {
    InputMode2.PinyinT9 -> "拼音9键"
    InputMode2.Pinyin26 -> "拼音26键"
    InputMode2.English -> "英文26键"
    InputMode2.Stroke -> "笔画"
    InputMode2.Handwriting -> "手写"
    InputMode2.Voice -> "语音输入"
}
