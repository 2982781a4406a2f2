package app.ui3

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CompletableDeferred

/** The two H5 dialogs: an alert with one button, a confirm with two. */
enum class H5DialogKind { ALERT, CONFIRM }

/** How an H5 dialog ended; PAGE_CLOSED when the page went away first. */
enum class H5DialogAction { CONFIRM, CANCEL, DISMISS, PAGE_CLOSED }

/** A bridge parameter that is missing or not valid; its message goes back to the page. */
class BridgeException(message: String) : IllegalArgumentException(message)

/** The page's dialog queue is full. */
class BridgeBusyException : IllegalStateException()

/**
 * The H5 page's dialogs, shown one at a time in call order; [show] waits for the user's answer.
 * Closing the page answers every waiting dialog with PAGE_CLOSED.
 */
class H5DialogQueue(private val capacity: Int = 8) {
    private val lock = Any()
    private var nextId = 0L
    private var closed = false
    private val pending = ArrayDeque<PendingH5Dialog>()
    /** The dialog on screen, the first of the queue. */
    internal val current = mutableStateOf<H5DialogPresentation?>(null)

    suspend fun show(spec: H5DialogSpec): H5DialogAction {
        val dialog = synchronized(lock) {
            if (closed) return H5DialogAction.PAGE_CLOSED
            if (pending.size >= capacity) throw BridgeBusyException()
            PendingH5Dialog(nextId++, spec, CompletableDeferred<H5DialogAction>()).also { pending.addLast(it) }
        }
        publish()
        return (dialog.result as CompletableDeferred<H5DialogAction>).await()
    }

    fun complete(id: Long, action: H5DialogAction) {
        val dialog = synchronized(lock) { pending.firstOrNull { it.id == id }?.also { pending.remove(it) } } ?: return
        (dialog.result as CompletableDeferred<H5DialogAction>).complete(action)
        publish()
    }

    fun close() {
        val all = synchronized(lock) {
            closed = true
            pending.toList().also { pending.clear() }
        }
        all.forEach { (it.result as CompletableDeferred<H5DialogAction>).complete(H5DialogAction.PAGE_CLOSED) }
        publish()
    }

    private fun publish() {
        synchronized(lock) { current.value = pending.firstOrNull()?.let { H5DialogPresentation(it.id, it.spec) } }
    }
}
