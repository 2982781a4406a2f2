/*
 * Scrolls the requester's element into view, but only when shouldScroll is true.
 */
package app.keyboard.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

private suspend fun bringIntoViewEffect(shouldScroll: Boolean, requester: BringIntoViewRequester) {
    if (shouldScroll) {
        requester.bringIntoView()
    }
}
