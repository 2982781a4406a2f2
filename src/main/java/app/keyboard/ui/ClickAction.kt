/*
 * Wraps a click as a no-argument action that hands its text to a callback: kinds 0 and 1 send a
 * symbol commit event, 3 an emoji event, 2, 4 and 5 the raw string, and any other kind a clipboard
 * commit event.
 */
package app.keyboard.ui

import app.dispatch.CommitTextEvent
import app.dispatch.KeyType

class ClickAction(val kind: Int, val text: String, val onAction: Function1<Any?, Unit>) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                val c = text
                val o = CommitTextEvent(c, KeyType.SYMBOL)
                onAction.invoke(o)
            }
            1 -> {
                val c = text
                val o = CommitTextEvent(c, KeyType.SYMBOL)
                onAction.invoke(o)
            }
            2 -> onAction.invoke(text)
            3 -> {
                val c = text
                val o = CommitTextEvent(c, KeyType.EMOJI)
                onAction.invoke(o)
            }
            4 -> onAction.invoke(text)
            5 -> onAction.invoke(text)
            else -> {
                val c = text
                val o = CommitTextEvent(c, KeyType.CLIPBOARD)
                onAction.invoke(o)
            }
        }
    }
}
