/*
 * Coroutine body that suspends until the next frame, then requests focus and shows the software
 * keyboard; with a null controller only focus is requested.
 */
package app.ui3

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

private class FocusAndShowKeyboard(
        private val requester: FocusRequester,
        private val controller: SoftwareKeyboardController?
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withFrameNanos {}
        requester.requestFocus()
        controller?.show()
    }
}
