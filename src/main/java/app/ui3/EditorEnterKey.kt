package app.ui3

import android.view.inputmethod.EditorInfo

/**
 * Defaults to a newline label with no editor action id.
 */
data class EditorEnterKey(val label: String = "换行", val actionId: Int? = null)

/** The Enter key's label and editor action for an editor (its own label first, then its IME action). */
internal fun getImeAction(info: EditorInfo?): EditorEnterKey {
    if (info == null) return EditorEnterKey()

    val opt = info.imeOptions
    val label = info.actionLabel
    val action = info.actionId

    // 判断 IME_FLAG_NO_ENTER_ACTION 标志位（bit 30，值 0x40000000）
    val noEnterAction = (opt and EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0
    // This flag wins over any custom label or action.
    if (noEnterAction) return EditorEnterKey()

    // 优先使用应用提供的自定义 actionLabel
    val customLabel = label?.toString()?.takeIf { it.isNotBlank() }
    // A non-blank app label wins over the built-in texts and keeps the app's actionId.
    if (customLabel != null) {
        return EditorEnterKey(label = customLabel, actionId = action)
    }

    // 提取基础 action 类型（bit 0-7，值 0x000000FF）
    val baseAction = opt and 0xff
    // 根据 action 基础类型映射文案
    val actionLabel = when (baseAction) {
        EditorInfo.IME_ACTION_GO -> "前往"
        EditorInfo.IME_ACTION_SEARCH -> "搜索"
        EditorInfo.IME_ACTION_SEND -> "发送"
        EditorInfo.IME_ACTION_NEXT -> "下一项"
        EditorInfo.IME_ACTION_DONE -> "完成"
        EditorInfo.IME_ACTION_PREVIOUS -> "上一项"
        else -> return EditorEnterKey()
    }
    return EditorEnterKey(label = actionLabel, actionId = baseAction)
}
