package app.ui2

import kotlinx.coroutines.delay

/** Clears the shown entry once its display time has passed, unless another entry replaced it meanwhile. */
class StaleEntryRemover(private val entry: AppToastEvent?, private val store: ToastState) {
    suspend fun remove() {
        val pendingEntry = entry ?: return
        val displayDuration = pendingEntry.duration.millis
        val targetId = pendingEntry.toastId
        delay(displayDuration)
        val currentEntry = store.message.value
        // Compare ids after the delay, so a newer toast shown meanwhile keeps its own full display
        // time.
        if (currentEntry != null && currentEntry.toastId == targetId) {
            store.message.value = null
        }
    }
}
