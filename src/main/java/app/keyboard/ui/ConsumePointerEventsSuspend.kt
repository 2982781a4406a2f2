/*
 * Loops until cancelled, marking every pointer change consumed in the Initial pass, before
 * descendants handle it.
 */
package app.keyboard.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

private suspend fun AwaitPointerEventScope.consumePointerEvents() {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
    }
}
