/*
 * Waits out the hold delay, clears the press callback only for an enabled session, then always
 * runs dismissAction.
 */
package app.keyboard.ui

import kotlinx.coroutines.delay

suspend fun holdToTalkTimeout(
    timeoutMillis: Long,
    defaults: DefaultsHolder,
    onPressChanged: OneShotCallback,
    onSpeechTrigger: (Boolean) -> Unit,
) {
    delay(timeoutMillis)
    if (defaults.enabled) {
        onPressChanged.clearCallback(onSpeechTrigger)
    }
    defaults.dismissAction.invoke()
}
