/*
 * Holds one speech connection's state behind lock, starts it, and offers two teardowns. connect
 * claims the session for a job and opens the socket with a SocketListener. cancelSession fails the
 * job and cancels the socket. closeSession releases the job's connections, arms the player's
 * marker and closes the socket normally. The closed flag lets only the first teardown act.
 */
package speech

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

class SpeechSocket(
    private val webSocketFactory: OkHttpClient,
    val request: Request,
    val payload: ByteArray,
) : Cancelable {
    val lock = Any()
    var socket: WebSocket? = null
    var pending: CompletionListener? = null
    var bufferedBytes: Int = 0
    var closed: Boolean = false

    override fun connect(job: CompletionListener) {
        synchronized(lock) {
            // A second connect, or one after close, is ignored; pending is set first so an early
            // cancel still finishes the job.
            if (closed || pending != null || socket != null) return
            pending = job
        }
        val connection = webSocketFactory.newWebSocket(request, SocketListener(this, job))
        var cancel = false
        // newWebSocket runs outside the lock; a teardown that ran meanwhile found no socket, so
        // the new one is cancelled here.
        synchronized(lock) {
            if (closed) cancel = true else socket = connection
        }
        if (cancel) connection.cancel()
    }

    companion object {
        fun cancelSession(session: SpeechSocket) {
            val job: CompletionListener?
            synchronized(session.lock) {
                if (session.closed) return
                session.closed = true
                // Taking and clearing pending under the lock ensures the job is finished at most
                // once, outside the lock.
                job = session.pending
                session.pending = null
            }
            job?.let { it.owner.finishSession(it.job, false) }
            val socket = synchronized(session.lock) { session.socket }
            socket?.cancel()
        }

        fun closeSession(session: SpeechSocket) {
            val job: CompletionListener?
            synchronized(session.lock) {
                if (session.closed) return
                session.closed = true
                job = session.pending
                session.pending = null
            }
            job?.let {
                val runtime = it.owner
                val target = it.job
                // Only an active job is wound down; a missing player, or armMarker returning false
                // or throwing, finishes it with false.
                if (runtime.isActive(target)) {
                    val recorder = synchronized(target) {
                        val current = target.connections as AutoCloseable?
                        target.connections = null
                        current
                    }
                    recorder?.let { stream -> runCatching { stream.close() } }
                    val player = synchronized(target) {
                        if (target.closed) null else target.player as PcmPlayer?
                    }
                    if (player == null) {
                        runtime.finishSession(target, false)
                    } else if (!runCatching { player.armMarker() }.getOrDefault(false)) {
                        runtime.finishSession(target, false)
                    }
                }
            }
            val socket = synchronized(session.lock) { session.socket }
            // 1000 is the WebSocket normal-closure code.
            socket?.close(1000, "finished")
        }
    }
}
