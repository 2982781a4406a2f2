/*
 * Holds the current toast as observable Compose state. Each show of non-blank text replaces it
 * with a new event under an increasing id, and clear removes it.
 */
package app.ui2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ToastState {
    private var nextId: Long = 0
    var message by mutableStateOf<AppToastEvent?>(null)
        private set
    fun show(message: String, duration: ToastDuration = ToastDuration.SHORT) {
        // Blank or whitespace-only text leaves the current toast unchanged.
        if (!message.isBlank()) {
            // Incremented before use, so the first toast gets id 1.
            nextId++
            this.message = AppToastEvent(nextId, message, duration)
        }
    }

    fun showShort(message: String){
        show(message, ToastDuration.SHORT )
    }

    fun clear() {
        message = null
    }
}

enum class ToastDuration { SHORT, LONG }

/** One toast on screen; the id tells repeats of the same text apart. */
data class AppToastEvent(val toastId: Long, val message: String, val duration: ToastDuration) {
    val isLongDuration: Boolean get() = duration == ToastDuration.LONG
}
