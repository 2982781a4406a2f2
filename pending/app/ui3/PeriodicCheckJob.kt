/*
 * Suspends for delaySeconds from the editor settings, then stops the voice commit if one is still
 * in flight.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService

suspend fun runPeriodicCheck(service: ComposeImeService, delayMillis : Long) {
    kotlinx.coroutines.delay(service.editorSettings.delayConfig.delaySeconds * 1000L)
    if (service.voiceController.isCommitInFlight(delayMillis)) {
        service.stopVoiceCommit()
    }
}
