package app.ui3

/**
 * What [AutomaticAnnouncementSession.submit] hands back: closing it drops the request with [token]
 * if it is still waiting, and stops it if it is being spoken. Later closes do nothing.
 */
internal class PendingHandle(private val task: DelayedHandlerTask, private val token: Long) : AutoCloseable {
    override fun close() {
        var handle: AutoCloseable? = null
        var cancel = false
        synchronized(task.lock) {
            val current = task.current
            if (current != null && current.token == token) {
                handle = current.cancellation
                cancel = current.awaitingAdmission
                task.current = null
            }
            if (task.pendingToken == token) {
                task.pendingToken = null
                cancel = true
            }
        }
        DelayedHandlerTask.closeQuietly(handle)
        if (cancel) task.dispatch(token)
    }
}
