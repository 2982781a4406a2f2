/*
 * Casts the single incoming value by kind, wraps it in the event or form its callback expects and
 * returns Unit; the last branch instead returns the result of RoomRawQuery.b.
 */
package app.home.state

import androidx.room.RoomRawQuery
import androidx.sqlite.SQLiteStatement
import app.action.StringUtils
import app.config2.PhraseGroupConfig
import app.dispatch.CommitTextEvent
import app.dispatch.InputCodeEvent
import app.dispatch.InputMethod
import app.dispatch.KeyType
import app.keyboard.ui.ImeStateUtils

/**
 * 对单个传入值做类型分发，再转发给对应回调的函数适配器。
 */
class ValueDispatchFunction(
    val callback: (Any?) -> Any?,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        // Kinds 0 and 1 both pass the PhraseGroupConfig through unchanged.
        0 -> { val group = p1 as PhraseGroupConfig; callback(group); Unit }
        1 -> { val group = p1 as PhraseGroupConfig; callback(group); Unit }
        2 -> { val emoji = p1 as String; callback(CommitTextEvent(emoji, KeyType.EMOJI)); Unit }
        3 -> { val symbol = p1 as String; callback(CommitTextEvent(symbol, KeyType.SYMBOL)); Unit }
        4 -> { val text = p1 as String; callback(CommitTextEvent(text, KeyType.NUMBER)); Unit }
        5 -> {
            val text = p1 as String
            // 全角冒号和分号按符号提交，其余按笔画编码输入
            val event = if (text == "：" || text == "；") {
                CommitTextEvent(text, KeyType.SYMBOL)
            } else {
                // Other text becomes a stroke input event carrying its first character as the code
                // and the full text.
                InputCodeEvent(StringUtils.firstChar(text), text, KeyType.STROKE)
            }
            callback(event)
            Unit
        }

        6 -> {
            val text = p1 as String
            // Only the first character decides: "3a" commits as NUMBER, "a3" as ENGLISH.
            callback(CommitTextEvent(text, if (StringUtils.firstChar(text).isDigit()) KeyType.NUMBER else KeyType.ENGLISH))
            Unit
        }

        // When findModeFor returns null the callback is not called.
        7 -> { ImeStateUtils.findModeFor(p1 as InputMethod)?.let { callback(it) }; Unit }
        // toInt truncates toward zero, so 2.9f passes 2 and -1.5f passes -1.
        8 -> { val position = (p1 as Float).toInt(); callback(position); Unit }
        else -> RoomRawQuery.b(callback, p1 as SQLiteStatement)
    }
}
