package app.ui2

import androidx.compose.runtime.mutableStateOf

internal class ToastState {
    private var nextId: Long = 0
    val message = mutableStateOf<AppToastEvent?>(null)
    fun show(message: String, duration: KeyboardComponents = KeyboardComponents.SHORT) {
        // Blank text never produces an event.
        if (!message.isBlank()) {
            // A new id makes repeated identical text a distinct event. The first id is 1.
            nextId++
            this.message.value = AppToastEvent(nextId, message, duration)
        }
    }

    fun showShort(message: String){
        show(message, KeyboardComponents.SHORT )
    }
}
