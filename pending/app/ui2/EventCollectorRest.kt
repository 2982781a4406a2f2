/*
 * Dispatches each emitted flow value to one of three reactions chosen by the tag given at
 * construction, casting the untyped handler and value to the types that branch expects. Tag 5
 * resolves a string through ApiUrls and passes only a non-null result to a callback. Tag 4 clears
 * a speaking flag when a speech snapshot reaches one of three states. Tag 3 stores a new config on
 * the IME service and refreshes its voice UI in one case. Any other tag ignores the value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui2

import app.network.ApiUrls
import app.settings.AppConfig
import speech.ConnectionState
import speech.SpeechManagerSnapshot
import app.ui3.AppCallback
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.PhotoReadActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * EventCollector's kinds that rest on classes or members that exist nowhere (AppConfig, ConnectionState,
 * AppCallback's kind, PhotoReadActivity.isSpeak, ComposeImeService.key); kinds 0 to 2 are split out to
 * src/main/java/app/ui2/EventCollector.kt.
 */
internal class EventCollectorRest(
    private val handler: Any,
    private val tag: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (tag) {
            5 -> {
                val text = value as String
                // Any exception thrown while resolving is swallowed and treated like a null
                // result, so the callback is skipped.
                val resolved = runCatching { ApiUrls.resolve(text) }.getOrNull()
                if (resolved != null) {
                    (handler as AppCallback).invoke(resolved)
                }
            }
            4 -> {
                val activity = handler as PhotoReadActivity
                val startStates = listOf(
                    ConnectionState.IDLE,
                    ConnectionState.UNAVAILABLE,
                    ConnectionState.CLOSED
                )
                if ((value as SpeechManagerSnapshot).state in startStates) {
                    activity.isSpeak.value = false
                }
            }
            3 -> {
                val service = handler as ComposeImeService
                val currentConfig = value as AppConfig
                // Read before the new config is stored, so it reflects the state before this
                // update: true only when key is not enabled and the new config is enabled.
                val updateKeyboard = !service.key.enabled && currentConfig.enabled
                service.appConfig.setValue(currentConfig)
                // The refresh also needs a visible input view, so an enabling update with the
                // input view inactive only stores the config.
                if (updateKeyboard && service.isInputViewActive) {
                    service.voiceUiStateHolder.refresh()
                }
            }
        }
    }
}
