/*
 * Loops until cancelled, consuming every pointer change in the Initial pass so children and later
 * passes receive consumed events.
 */
package app.ui2

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange

// 在 Initial 阶段消费所有指针事件
suspend fun AwaitPointerEventScope.consumePointerEvents() {
    while (true) awaitPointerEvent(PointerEventPass.Initial).changes.forEach(PointerInputChange::consume)
}
