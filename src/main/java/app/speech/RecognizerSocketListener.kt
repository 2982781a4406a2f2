/*
 * Receives WebSocket events for AliyunWebSocketClient on OkHttp's thread. onOpen and onFailure
 * release the latch that startRecognition waits on. onMessage parses each server message, reports
 * non-zero codes as errors and merges the recognized words into the client's pendingResults. After
 * each message it hands the full joined text and the message status to the session listener.
 * Errors go first to the controller's active start, and the controller fails directly only when
 * that start refuses them.
 */
package app.speech

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * WebSocket 事件监听器，将各类连接事件路由到控制器或识别会话回调。
 *
 * 收到的文字按句号（sn）累积，每条消息都会把当前拼接结果连同状态转发给回调。
 */
internal class RecognizerSocketListener(
    private val started: Ref.BooleanRef,
    private val openLatch: CountDownLatch,
    private val client: AliyunWebSocketClient,
) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        // started is set before countDown, so the waiter in startRecognition sees true once await
        // returns.
        started.element = true
        openLatch.countDown()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val msg = runCatching {
            AliyunWebSocketClient.json.parseToJsonElement(text).jsonObject
        }.getOrNull()
        if (msg == null) {
            reportRecognitionError(-1, null)
            return
        }

        // A message without a code counts as error -1.
        val code = msg["code"]?.jsonPrimitive?.intOrNull ?: -1
        val sid = msg["sid"]?.jsonPrimitive?.contentOrNull
        if (code != 0) {
            reportRecognitionError(code, sid)
            return
        }
        // A message with no data or no status is dropped without forwarding anything.
        val data = msg["data"]?.jsonObject ?: return
        val status = data["status"]?.jsonPrimitive?.intOrNull ?: return
        val result = data["result"]?.jsonObject
        if (result != null) {
            val isReplace = result["pgs"]?.jsonPrimitive?.contentOrNull == "rpl"
            val pendingResults = client.pendingResults
            if (isReplace) {
                // For example, rg [2,4] removes sentences 2, 3 and 4 before the new sentence is
                // stored, so replaced fragments do not repeat.
                val range = result["rg"]?.jsonArray
                    ?.let { array ->
                        val start = array.getOrNull(0)?.jsonPrimitive?.intOrNull
                        val end = array.getOrNull(1)?.jsonPrimitive?.intOrNull
                        if (start != null && end != null) {
                            start..end
                        } else {
                            null
                        }
                    }
                range?.forEach { sentenceId ->
                    pendingResults.remove(sentenceId)
                }
            }

            val sentenceId = result["sn"]?.jsonPrimitive?.intOrNull
            if (sentenceId != null) {
                val wordArray = result["ws"]?.jsonArray ?: emptyList()
                // Only the first candidate w of each ws entry is kept, and malformed entries add
                // "". For example, entries for "你" and "好" give "你好".
                pendingResults[sentenceId] = wordArray.joinToString(separator = "") { word ->
                    val wordObj = word as? JsonObject ?: return@joinToString ""
                    val cw = wordObj["cw"] as? JsonArray
                    val firstWord = cw?.getOrNull(0) as? JsonObject
                    (firstWord?.get("w") as? JsonPrimitive)?.contentOrNull.orEmpty()
                }
            }
        }

        // This runs even when the message has no result, and it forwards the text built so far
        // together with the status.
        client.listener?.listener?.handleResult(status, client.pendingResults.values.joinToString(separator = ""))

        if (status == 2) {
            // Status 2 marks the final result, so the socket is closed normally here.
            client.socket?.close(1000, null)
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // Releasing the latch without setting started makes startRecognition return -1 right away.
        openLatch.countDown()
        reportRecognitionError(-1, null)
    }

    private fun reportRecognitionError(code: Int, sid: String?) {
        val listener = client.listener ?: return
        val controller = (listener.listener ?: return).owner
        // A missing sid becomes an empty string only in the fallback fail call.
        val error = Error(code, sid)
        // The error is handed to the start under way first. The recognizer is failed directly
        // only when it is refused.
        if (!controller.recordErrorIfActive(error)) {
            controller.fail(code, sid ?: "", false)
        }
    }
}
