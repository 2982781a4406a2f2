package app.keyboard.ui

import android.os.Trace
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import app.settings.backup.InputMode2

/**
 * Single-argument callback whose behaviour is chosen by [kind]:
 * 0 stores and forwards the height of a size change, 1 forwards the chosen keyboard
 * and resets [state] to false, anything else handles a Boolean toggle.
 */
class ConfigChangeListener(
    val callback: (Any?) -> Unit,
    val state: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // The casts throw if value does not match the type expected for kind.
                val size = value as IntSize
                Trace.beginSection("IME.KeyboardSurfaceSizeChanged")
                Trace.endSection()
                // State is set before the callback so the callback already sees the new height.
                state.value = size.height
                callback(size.height)
            }
            1 -> {
                val keyboard = value as InputMode2
                callback(keyboard)
                state.value = false
            }
            else -> {
                // True only sets state; false only calls the callback.
                if (value as Boolean) state.value = true else callback(false)
            }
        }
    }
}
