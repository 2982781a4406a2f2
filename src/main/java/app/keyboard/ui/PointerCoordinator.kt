package app.keyboard.ui

import androidx.compose.ui.input.pointer.PointerId

/** Which key gesture holds each pointer, so one touch drives one key. */
class PointerCoordinator {
    private val owners = HashMap<PointerId, Any>()

    /** The gesture already holding this pointer, or null when the pointer is free. */
    fun tryAcquire(id: PointerId): Any? = synchronized(owners) { owners[id] }

    fun release(owner: Any) = synchronized(owners) { owners.values.removeAll { it == owner } }
}
