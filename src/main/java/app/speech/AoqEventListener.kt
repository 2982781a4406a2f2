/*
 * Converts AOQ client callbacks into state changes on the owning AoqRecognizerEngine and into
 * notifications to its listener. A connection sends run-task. The server's JSON messages are
 * parsed into event types: task-started either sends finish-task or turns on audio sending,
 * results go out as partial or stable segments, and finish or failure end the session. Owner flags
 * are read and written under owner.lock, while SDK sends and dispatches happen outside it. Once
 * closed or terminated is set, most events are dropped.
 */
package app.speech

import android.util.Log
import com.alibaba.aoq.clientsdk.AoqClientEngine.AoqConnectionStatus
import com.alibaba.aoq.clientsdk.AoqClientEngine.AoqDataMsg
import com.alibaba.aoq.clientsdk.AoqClientEngine.AoqTrackType
import com.alibaba.aoq.clientsdk.AoqClientListener
import java.nio.charset.StandardCharsets
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject

private const val TAG = "AliyunAoqRecognizer"

internal class AoqEventListener(
    val owner: AoqRecognizerEngine,
) : AoqClientListener() {
    /**
     * The connecting state needs no action. Only the connected state starts the task, and only
     * while the engine is neither closed nor terminated.
     */
    override fun onConnectionStatusChange(status: AoqConnectionStatus) {
        Log.d(TAG, "connection=$status")
        when (status) {
            AoqConnectionStatus.AoqConnectionStatusConnecting -> Unit
            AoqConnectionStatus.AoqConnectionStatusConnected -> {
                val client = synchronized(owner.lock) {
                    owner.engine.takeIf { !owner.closed && !owner.terminated }
                } ?: return
                Log.d(TAG, "send=run-task")
                // The run-task request carries the configured model and the session id as the task
                // id. If the send throws, the failure is reported as RUN_TASK.
                runCatching {
                    AoqUtils.sendData(
                        client,
                        AoqUtils.buildRunTaskJson(owner.credentials.model, owner.sessionId),
                    )
                }.onFailure { owner.reportFailure("RUN_TASK", owner.sessionId) }
            }
            AoqConnectionStatus.AoqConnectionStatusFailed -> {
                owner.reportFailure("CONNECTION_FAILED", owner.sessionId)
            }
            // A disconnect counts as a failure only after start and before close or task end. The
            // disconnect that close() triggers therefore raises no error.
            AoqConnectionStatus.AoqConnectionStatusDisconnected -> {
                val shouldReport = synchronized(owner.lock) {
                    owner.started && !owner.closed && !owner.terminated
                }
                if (shouldReport) {
                    owner.reportFailure("DISCONNECTED", owner.sessionId)
                }
            }
        }
    }

    /**
     * Missing or empty data, or text that does not parse as a JSON object, becomes IgnoredEvent
     * rather than an error.
     */
    override fun onDataMsg(message: AoqDataMsg) {
        val bytes = message.data?.takeIf { it.isNotEmpty() }
        val event = bytes
            ?.let { String(it, StandardCharsets.UTF_8) }
            ?.let { text -> runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull() }
            ?.let { root ->
                val header = AoqUtils.getNestedObject(root, "header") ?: JsonObject(emptyMap())
                // A blank task_id becomes null. It is used only as the diagnostic id of a
                // task-failed event.
                val taskId = AoqUtils.getStringValue(header, "task_id").ifBlank { null }
                when (AoqUtils.getStringValue(header, "event")) {
                    "task-started" -> TaskStartedEvent
                    "result-generated" -> {
                        val sentence = AoqUtils.getNestedObject(root, "payload")
                            ?.let { AoqUtils.getNestedObject(it, "output") }
                            ?.let { AoqUtils.getNestedObject(it, "sentence") }
                        // A result with no sentence, or one flagged as a heartbeat, produces no
                        // listener call.
                        if (sentence == null || (sentence["heartbeat"] as? JsonPrimitive)?.booleanOrNull == true) {
                            IgnoredEvent
                        } else {
                            RecognitionResult(
                                text = AoqUtils.getStringValue(sentence, "text"),
                                sentenceEnd = (sentence["sentence_end"] as? JsonPrimitive)?.booleanOrNull == true,
                                sentenceId = AoqUtils.getStringValue(sentence, "sentence_id").ifBlank { null },
                            )
                        }
                    }
                    "task-finished" -> TaskFinishedEvent
                    "task-failed" -> TaskFailedEvent(
                        AoqUtils.getStringValue(header, "error_code").ifBlank { "TASK_FAILED" },
                        taskId,
                    )
                    else -> {
                        // For an unknown event name, a non-blank top-level "type" field is
                        // reported as PROTOCOL_MISMATCH; any other message is ignored.
                        if (AoqUtils.getStringValue(root, "type").isNotBlank()) {
                            TaskFailedEvent("PROTOCOL_MISMATCH", null)
                        } else {
                            IgnoredEvent
                        }
                    }
                }
            } ?: IgnoredEvent

        Log.d(TAG, "serverEvent=${event.javaClass.simpleName}")
        when (event) {
            TaskStartedEvent -> {
                // Setting taskStartSent makes a repeated task-started a no-op. If audio was
                // already marked pending, finish is requested at once. A missing engine returns
                // from onDataMsg entirely, with taskStartSent already set.
                val dispatch = synchronized(owner.lock) {
                    if (owner.closed || owner.terminated || owner.taskStartSent) {
                        null
                    } else {
                        owner.taskStartSent = true
                        val finishNow = owner.audioPending
                        if (finishNow) {
                            owner.finishRequested = true
                        }
                        Pair(finishNow, owner.engine ?: return)
                    }
                } ?: return
                val (finishNow, client) = dispatch
                // Either send failing is reported as TASK_START.
                runCatching {
                    if (finishNow) {
                        Log.d(TAG, "send=finish-task")
                        AoqUtils.sendData(client, AoqUtils.buildFinishTaskJson(owner.sessionId))
                    } else {
                        AoqUtils.checkResult(
                            client.enableSendMediaStream(AoqTrackType.AoqTrackTypeAudio, true),
                            "enableAudio",
                        )
                    }
                }.onFailure {
                    owner.reportFailure("TASK_START", owner.sessionId)
                }
            }
            is RecognitionResult -> {
                // Results are dropped once the engine is closed or terminated, and blank text is
                // dropped as well.
                val listener = synchronized(owner.lock) {
                    owner.listener.takeIf { !owner.closed && !owner.terminated }
                } ?: return
                val text = event.text.ifBlank { null } ?: return
                // Notifications run on the dispatcher's executor. Results pass 1 as the last
                // TerminalNotifier argument, while session end and errors pass 0.
                val dispatcher = listener.owner as ListenerDispatcher
                if (event.sentenceEnd) {
                    // A sentence_end result becomes a stable segment whose id is prefixed, for
                    // example sentence_id "3" gives "aliyun-aoq:3". With no id, the segment id is
                    // null.
                    val segment = StableSegment(text, event.sentenceId?.let { "aliyun-aoq:$it" })
                    runCatching {
                        dispatcher.executor.execute(TerminalNotifier(dispatcher, segment, 1))
                    }
                } else {
                    val partial = PartialResult(text)
                    runCatching {
                        dispatcher.executor.execute(TerminalNotifier(dispatcher, partial, 1))
                    }
                }
            }
            // Task finish sets terminated, so later failures and disconnects are not reported, and
            // then it turns off audio sending.
            TaskFinishedEvent -> {
                val listener = synchronized(owner.lock) {
                    if (owner.closed || owner.terminated) {
                        return
                    }
                    owner.terminated = true
                    owner.listener
                }
                // The engine is read again under the lock. If close() has run in between, it is
                // null and the disable call is skipped.
                val client = synchronized(owner.lock) { owner.engine }
                runCatching {
                    client?.enableSendMediaStream(AoqTrackType.AoqTrackTypeAudio, false)
                }
                // The listener may already be null if start rolled back, in which case no end
                // event is sent.
                if (listener != null) {
                    val stopped = SessionEndEvent(null)
                    val dispatcher = listener.owner as ListenerDispatcher
                    runCatching {
                        dispatcher.executor.execute(TerminalNotifier(dispatcher, stopped, 0))
                    }
                }
            }
            is TaskFailedEvent -> owner.reportFailure(event.code, event.diagnosticId)
            IgnoredEvent -> Unit
        }
    }

    /**
     * SDK errors go through reportFailure with the numeric code as text, so 1002 is reported as
     * ALIYUN_AOQ_1002 along with the general message.
     */
    override fun onError(errorCode: Int, message: String) {
        owner.reportFailure(errorCode.toString(), owner.sessionId)
    }
}
