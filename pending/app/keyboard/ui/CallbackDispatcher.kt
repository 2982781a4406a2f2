/*
 * Turns one of two callback pairs into a single one-argument function, and the constructor used
 * decides how the argument is read: either as text to commit, or as a swipe result.
 */
package app.keyboard.ui

import app.dispatch.CommitTextEvent
import app.dispatch.KeyType

private class CallbackDispatcher : (Any?) -> Unit {
    private val mode: Int
    private val onComplete: () -> Unit
    private val onValue: (Any?) -> Unit

    /**
     * The overloads differ only in parameter order: passing the completion callback first gives
     * mode 1, and passing the value callback first gives mode 0.
     */
    constructor(onComplete: () -> Unit, onValue: (Any?) -> Unit) {
        this.mode = 1
        this.onComplete = onComplete
        this.onValue = onValue
    }

    constructor(onValue: (Any?) -> Unit, onComplete: () -> Unit) {
        this.mode = 0
        this.onComplete = onComplete
        this.onValue = onValue
    }

    override fun invoke(p1: Any?) {
        if (mode == 0) {
            val string = p1 as String
            onValue(CommitTextEvent(text = string, type = KeyType.SYMBOL))
            onComplete()
        } else {
            // A SwipeResult that is not DragStart, SelectedIndex or DragIdle throws.
            val result = p1 as SwipeResult
            if (result == DragStart) {
                onComplete()
            } else if (result is SelectedIndex) {
                onValue(result.index)
            } else if (result != DragIdle) {
                throw NoWhenBranchMatchedException()
            }
        }
    }
}
