/*
 * A suspending function object that jumps the given ScrollState to offset 0 without animation when
 * it runs in a coroutine.
 */
package app.keyboard.ui

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

private class ScrollToStartJob(
    private val scrollState: ScrollState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scrollState.scrollTo(value = 0)
    }
}
