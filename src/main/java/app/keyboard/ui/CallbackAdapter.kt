/*
 * Adapts a two-argument call into one call of a one-argument callback, with the index choosing the
 * value: 0 forwards the first argument as a Boolean, 1 to 3 send the second argument's commitText
 * as a SYMBOL CommitTextEvent, 4 builds a message dialog request, and any other index builds a
 * link card.
 */
package app.keyboard.ui

import app.dispatch.CommitTextEvent
import app.dispatch.KeyType
import app.ui2.AppMessageDialogRequest
import app.ui3.LinkCardFactory

class CallbackAdapter(private val callback: (Any?) -> Unit, private val index: Int) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {

        // Casts are unchecked, so mismatched argument types throw ClassCastException.
        when (index) {
            0 -> {
                callback(p1 as Boolean)
            }

            1 -> {
                callback(CommitTextEvent((p2 as KeyboardPrefixSymbolItem).commitText, KeyType.SYMBOL))
            }

            2 -> {
                callback(CommitTextEvent((p2 as KeyboardPrefixSymbolItem).commitText, KeyType.SYMBOL))
            }

            3 -> {
                callback(CommitTextEvent((p2 as KeyboardPrefixSymbolItem).commitText, KeyType.SYMBOL))
            }

            4 -> {
                val title = p1 as String
                val message = p2 as String
                callback(AppMessageDialogRequest(title, message, confirmText = "我知道了", onConsumed = {}))
            }

            else -> {
                callback(LinkCardFactory.create(p1 as String, p2 as String))
            }

        }
    }

}
