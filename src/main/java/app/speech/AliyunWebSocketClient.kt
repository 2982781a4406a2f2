/*
 * Runs one streaming recognition over a WebSocket. startRecognition picks the business parameters,
 * opens the socket to the authorized URL and blocks up to five seconds for
 * RecognizerSocketListener to report the open. write sends each audio frame as Base64 inside JSON,
 * and the first frame also carries the app id and business settings. The listener fills
 * pendingResults from server messages on OkHttp's thread and forwards the joined text. finish then
 * ends the stream, and close drops everything.
 */
package app.speech

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * 讯飞云端语音识别的 WebSocket 客户端，负责与讯飞 IAT 服务建立连接、发送音频帧、接收识别结果。
 */
internal class AliyunWebSocketClient(
    private val authorization: IatAuthorization,
) : RecognitionSession {

    @Volatile
    var listener: AsrSession? = null

    @Volatile
    var socket: WebSocket? = null
    private val httpClient = OkHttpClient()
    /**
     * Keyed by sentence number, so joining the values always yields the text in sentence order.
     */
    val pendingResults = sortedMapOf<Int, String>()

    private var firstFrame = true
    private var wsParams: WsParams? = null

    companion object {
        val json = Json { }
    }

    override fun registerListener(listener: AsrSession) {
        this.listener = listener
    }

    override fun startRecognition(
        mode: ComposableLabel,
        scene: String
    ): Int {
        val config = when (mode) {
            ComposableLabel.ChineseMode2,
            ComposableLabel.ChineseMode3,
            ComposableLabel.English,
            ComposableLabel.EnglishMode,
            ComposableLabel.Japanese,
            ComposableLabel.German,
            ComposableLabel.Russian,
            -> WsParams("xfime-mianqie", null)

            // Only MathMode sends the "wpgs" dwa value; every other mode uses the other domain
            // with no dwa.
            ComposableLabel.MathMode -> WsParams("iat", "wpgs")
        }
        // This check runs before any state is reset, so a rejected call leaves the previous
        // session's fields untouched.
        if (!authorization.isValidAt(System.currentTimeMillis())) {
            return -1
        }
        wsParams = config
        firstFrame = true
        pendingResults.clear()

        val openLatch = CountDownLatch(1)
        val started = Ref.BooleanRef()
        val request = Request.Builder()
            .url(authorization.requestUrl)
            .build()
        socket = httpClient.newWebSocket(
            request,
            RecognizerSocketListener(started, openLatch, this),
        )
        // onFailure also counts the latch down but leaves started false, so a failed connect
        // returns -1 at once instead of after the timeout.
        return if (!openLatch.await(5, TimeUnit.SECONDS) || !started.element) {
            -1
        } else {
            0
        }
    }

    override fun finish(flush: Boolean): Int {
        val currentSocket = socket ?: return -1
        return if (flush) {
            // Closing with code 1000 ends the socket without sending the end-of-audio frame.
            currentSocket.close(1000, null)
            0
        } else if (currentSocket.send("{\"data\":{\"status\":2}}")) {
            0
        } else {
            -1
        }
    }

    override fun write(frame: ByteArray): Int {
        val params = wsParams ?: return -1
        val authBase = authorization.apiKey
        val audio = frame.toByteString().base64()
        val isFirst = firstFrame
        val payload = buildJsonObject {
            if (isFirst) {
                put("common", buildJsonObject { put("app_id", authBase) })
                put("business", buildJsonObject {
                    put("language", "zh_cn")
                    put("domain", params.domain)
                    put("accent", "mandarin")
                    params.dwa?.let { put("dwa", it) }
                })
            }
            put("data", buildJsonObject {
                // 首帧状态为 0，后续帧为 1
                put("status", if (isFirst) 0 else 1)
                put("format", "audio/L16;rate=16000")
                put("encoding", "raw")
                put("audio", audio)
            })
        }.toString()

        // The flag is cleared even when the send fails, so a later frame never repeats the common
        // and business sections.
        firstFrame = false
        return if (socket?.send(payload) == true) 0 else -1
    }

    override fun close() {
        // The listener is cleared first, so callbacks arriving after cancel find no listener to
        // report to.
        listener = null
        socket?.cancel()
        socket = null
        wsParams = null
    }
}

/** The IAT business parameters a session's first frame carries: its domain, and dwa where it is sent. */
internal data class WsParams(val domain: String, val dwa: String?)
