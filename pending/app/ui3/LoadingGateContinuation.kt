/*
 * Shows a loading notice while the voice-ready job runs, then reports a load failure or calls
 * onReady; a changed session ends it silently.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService

private suspend fun ComposeImeService.loadingGate(requestId: Long, onReady: () -> Unit) {
    if (inputState.errorMessage == null) {
        inputState = inputState.copy(errorMessage = "功能正在加载，请稍候")
    }
    startVoiceReadyJob()?.join()
    if (!inputViewActive || requestId != inputSessionId) return
    if (!isInputActive()) {
        inputState = inputState.copy(errorMessage = "功能加载失败，请重试")
        return
    }
    // Clears only the notice set above, so an error written meanwhile by other code stays visible.
    if (inputState.errorMessage == "功能正在加载，请稍候") {
        inputState = inputState.copy(errorMessage = null)
    }
    onReady()
}
