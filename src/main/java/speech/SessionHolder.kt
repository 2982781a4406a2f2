/*
 * Holds one speech session's state and the resources attached to it, with a closed flag that lets
 * teardown run only once. close and tryAttach hold the holder's monitor only long enough to swap
 * the socket, player and connections fields, then shut resources down outside it. Because of this,
 * a socket attached after close is cancelled immediately instead of being kept. validToken and
 * shouldRetry read the socket slot as a StrokeToken and compare it against the MutableState
 * created by the no-argument constructor.
 */
package speech

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.dispatch.ChoiceAction
import app.dispatch.ClearAction
import app.dispatch.CommitTextEvent
import app.dispatch.HandwritingInputBoundary
import app.dispatch.Navigation
import app.dispatch.SelectCandidate
import app.dispatch.Settings2
import app.dispatch.StrokeToken
import app.dispatch.SwitchKeyboard
import app.dispatch.Voice2
import app.ui3.OffsetLambda2
import app.ui3.SessionSettings
import app.ui3.StateSlot
import okhttp3.WebSocket

class SessionHolder {
    /**
     * Set only under the holder's lock and never cleared; both close and tryAttach check it.
     */
    var closed = false
    val state: Any
    var socket: Any? = null
    var player: Any? = null
    var connections: Any? = null

    constructor() {
        state = mutableStateOf(HandwritingInputBoundary())
    }

    constructor(state: SessionSettings, socket: StateSlot, player: StateSlot, connections: StateSlot) {
        this.state = state
        this.socket = socket
        this.player = player
        this.connections = connections
    }

    constructor(state: String) {
        this.state = state
    }

    /**
     * The first call snapshots the three resources and nulls them under the lock; later calls
     * return immediately. Each release step runs in its own runCatching, so a failing stopTrack
     * does not prevent the connections close or the socket cancel.
     */
    fun close() {
        val currentSocket: SpeechSocket?
        val currentPlayer: PcmPlayer?
        val currentTrace: AutoCloseable?
        synchronized(this) {
            if (closed) return
            closed = true
            currentSocket = socket as SpeechSocket?
            currentPlayer = player as PcmPlayer?
            currentTrace = connections as AutoCloseable?
            socket = null
            player = null
            connections = null
        }

        runCatching { currentPlayer?.stopTrack() }
        runCatching { currentTrace?.close() }
        if (currentSocket != null) {
            runCatching {
                val session = currentSocket
                val webSocket: WebSocket?
                synchronized(session.lock) {
                    session.closed = true
                    session.pending = null
                    webSocket = session.socket
                }
                webSocket?.cancel()
            }
        }
    }

    /**
     * Only holders built with the no-argument constructor keep a MutableState in state; for the
     * other constructors this cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun stateValue(): HandwritingInputBoundary = (state as MutableState<HandwritingInputBoundary>).value

    /**
     * For example, with matching owners, epoch 6 and clearedThrough 5 return the token, while
     * epoch 5 returns null.
     */
    fun validToken(): StrokeToken? {
        val currentSocket = socket as StrokeToken? ?: return null
        val currentState = stateValue()
        return currentSocket.takeIf {
            // A token is valid only when its owner matches the boundary's owner and its epoch is
            // strictly greater than the epoch cleared through.
            it.root == currentState.owner &&
                it.epoch > currentState.clearedThrough
        }
    }

    /**
     * The flag is true for a null action and for each listed action. Navigation counts only while
     * validToken returns a token, and any other action gives false.
     */
    fun shouldRetry(action: ChoiceAction?): OffsetLambda2 =
        OffsetLambda2(
            this,
            action == null ||
                action is SelectCandidate ||
                action is CommitTextEvent ||
                action == Settings2 ||
                action == ClearAction ||
                action is SwitchKeyboard ||
                action == Voice2 ||
                (action == Navigation && validToken() != null),
        )

    /**
     * When the holder is already closed, the candidate is cancelled here and false is returned, so
     * the caller does not need to release it.
     */
    fun tryAttach(candidate: SpeechSocket): Boolean {
        val cancelCurrent: Boolean
        synchronized(this) {
            cancelCurrent = closed
            if (!cancelCurrent) socket = candidate
        }
        if (cancelCurrent) {
            runCatching {
                val session = candidate
                val webSocket: WebSocket?
                synchronized(session.lock) {
                    session.closed = true
                    session.pending = null
                    webSocket = session.socket
                }
                webSocket?.cancel()
            }
        }
        return !cancelCurrent
    }
}
