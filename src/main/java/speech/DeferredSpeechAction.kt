/*
 * Holds three small callable actions: one feeds a chunk of synthesized audio into a speech
 * manager's current session, one chooses between skin selection and a keyboard trial, and one
 * resets Compose state. The audio action reads the manager's session while holding its lock, then
 * writes to the player after releasing it, and any failure ends the session through releaseSession
 * as an error.
 */
package speech

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.home.state.SkinDeliveryState
import app.ui2.ButtonEmphasis

internal class DeferredSpeechAction(
    private val owner: SpeechManager,
    private val sessionId: String,
    private val data: ByteArray,
    private val terminal: Boolean,
) : () -> Unit {
    override fun invoke() {
        // The chunk is dropped unless the manager is READY and its active session still has this
        // action's id, so audio queued for a stopped or replaced session is never played.
        val attempt = synchronized(owner.lock) {
            val candidate = owner.activeSession
            if (candidate == null || owner.state != ManagerState.READY || candidate.attemptId != sessionId) {
                return@invoke
            }
            candidate
        }
        if (data.isNotEmpty()) {
            attempt.receivedAudio = true
            val wrote = runCatching { attempt.player.write(data) }.getOrDefault(false)
            if (!wrote) {
                owner.releaseSession(attempt = attempt, completed = false)
                return
            }
        }
        if (terminal) {
            // A terminal chunk arms the player's end marker only when audio arrived earlier; a
            // stream that ends with no audio, or a marker that cannot be armed, is reported as an
            // error.
            if (attempt.receivedAudio) {
                val marked = runCatching { attempt.player.armMarker() }.getOrDefault(false)
                if (!marked) {
                    owner.releaseSession(attempt = attempt, completed = false)
                }
            } else {
                owner.releaseSession(attempt = attempt, completed = false)
            }
        }
    }
}

internal class SkinPickerAction(
    private val keyboardTrialEnabled: Boolean,
    private val skin: SkinDeliveryState?,
    private val onSelectSkin: () -> Unit,
    private val onTryKeyboard: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Without a skin the keyboard trial is offered instead of the skin selection.
        if (keyboardTrialEnabled && skin == null) {
            onTryKeyboard()
        } else {
            onSelectSkin()
        }
    }
}

internal class StateResetAction<T>(
    private val disabled: Boolean,
    private val primaryFlag: MutableState<Boolean>,
    private val selection: MutableState<T?>,
    private val secondaryFlag: MutableState<Boolean>,
) : () -> Unit {
    /**
     * When disabled nothing changes; otherwise both flags become true and the selection is
     * cleared.
     */
    override fun invoke() {
        if (!disabled) {
            primaryFlag.value = true
            selection.value = null
            secondaryFlag.value = true
        }
    }
}
