/*
 * Polls every 25 ms while loadingCondition holds. Returns true once readyCheck passes, and false
 * if continueCheck fails or loading ends.
 */
package app.ui3

import kotlinx.coroutines.delay

internal class ConditionPoller(
    private val loadingCondition: () -> Boolean,
    private val readyCheck: () -> Boolean,
    private val continueCheck: () -> Boolean,
) {
    suspend fun poll(): Boolean {
        while (loadingCondition()) {
            if (readyCheck()) return true
            if (!continueCheck()) return false
            delay(25)
        }
        return false
    }
}
