/*
 * Runs one AOQ speech recognition connection. start creates the client engine, sets up 16 kHz mono
 * PCM capture with sending turned off, marks the engine started and connects; AoqEventListener
 * then drives the task. close tears the client down. reportFailure delivers a single terminal
 * error. All flags are guarded by lock, and terminated allows at most one terminal notification
 * between reportFailure and task finish.
 */
package app.speech

import android.content.Context
import android.util.Log

import com.alibaba.aoq.clientsdk.AoqClientEngine
import com.alibaba.aoq.clientsdk.AoqClientEngine.AoqAudioCaptureConfig
import com.alibaba.aoq.clientsdk.AoqClientEngine.AoqAudioCodecConfig
import com.alibaba.aoq.clientsdk.AoqClientEngine.AoqCreateConfig
import com.alibaba.aoq.clientsdk.AoqClientEngine.AoqEncoderType
import com.alibaba.aoq.clientsdk.AoqClientEngine.AoqTrackType
import java.util.UUID

private const val TAG = "AliyunAoqRecognizer"

internal class AoqRecognizerEngine(
    val context: Context,
    val credentials: AoqCredentials,
) : AsrResource {
    /**
     * The session id is sent as the task id in run-task and finish-task, and it serves as the
     * diagnostic id for connection-level failures.
     */
    val sessionId = UUID.randomUUID().toString()
    val lock = Any()
    val clientListener = AoqEventListener(this)

    var engine: AoqClientEngine? = null
    var listener: RecognitionListener? = null
    /**
     * started is set just before connect and cleared again if start fails.
     */
    var started = false
    var taskStartSent = false
    var audioPending = false
    var finishRequested = false
    /**
     * terminated is set by the first terminal event or by close. After that, results and failures
     * are ignored.
     */
    var terminated = false
    var closed = false

    /**
     * start may succeed only once per instance. It needs credentials that are configured at the
     * current time, and any thrown exception becomes a failed Result.
     */
    fun start(listener: RecognitionListener): Result<Unit> = runCatching {
        synchronized(lock) {
            check(!closed) { "Aliyun AOQ ASR engine is closed" }
            check(!started) { "Aliyun AOQ ASR engine has already started" }
            check(credentials.isConfigured(System.currentTimeMillis())) {
                "Aliyun AOQ ASR credentials are unavailable"
            }
            this.listener = listener
        }

        val config = AoqCreateConfig().apply {
            // The SDK working directory is an "aoq" folder inside the app's files directory.
            workDir = context.filesDir.absolutePath + "/aoq"
            enableDumpAudio = false
        }
        val client = AoqClientEngine.createEngine(context, config, clientListener)
        // Published before configuration, so close() can still release the engine if a later step
        // throws. A close that ran meanwhile found no engine, so it is released here.
        val closedMeanwhile = synchronized(lock) {
            if (!closed) engine = client
            closed
        }
        if (closedMeanwhile) {
            runCatching { AoqClientEngine.destroy() }
            error("Aliyun AOQ ASR engine is closed")
        }
        try {
            AoqUtils.checkResult(
                client.setAudioEncoderConfig(
                    AoqAudioCodecConfig().apply {
                        trackType = AoqTrackType.AoqTrackTypeAudio
                        codecType = AoqEncoderType.AoqEncoderTypeAudioPCM
                        sampleRate = 16000
                        channel = 1
                    },
                ),
                "setAudioEncoderConfig",
            )
            // Capture starts here, but audio is not sent until a task-started event turns sending
            // on.
            AoqUtils.checkResult(
                client.startAudioCapture(
                    AoqAudioCaptureConfig().apply {
                        isExternal = false
                        isVoipMode = false
                        channel = 1
                    },
                ),
                "startAudioCapture",
            )
            AoqUtils.checkResult(
                client.enableSendMediaStream(AoqTrackType.AoqTrackTypeAudio, false),
                "disableAudio",
            )
            // closed is checked again because close() may have run during configuration. started
            // is set before connect so that a disconnect during connect is reported.
            synchronized(lock) {
                check(!closed) { "Aliyun AOQ ASR engine is closed" }
                started = true
            }
            AoqUtils.checkResult(client.connect(AoqUtils.toConnectConfig(credentials)), "connect")
        } catch (t: Throwable) {
            // Rolling back clears the listener so no notification reaches the caller of a failed
            // start. The engine stays published, so a later close() still destroys it.
            synchronized(lock) {
                started = false
                this.listener = null
            }
            throw t
        }
    }

    /**
     * close is idempotent. It marks the engine terminated and drops the listener, so callbacks
     * stop reaching it. Each cleanup step is guarded on its own, so a throw or a non-zero status
     * is logged and the remaining steps still run.
     */
    override fun close() {
        val client = synchronized(lock) {
            if (closed) {
                return
            }
            closed = true
            terminated = true
            listener = null
            // The engine is taken and cleared under the lock, so only one close() tears it down;
            // without an engine, close returns right after setting the flags.
            engine.also { engine = null }
        } ?: return

        runCatching {
            client.enableSendMediaStream(AoqTrackType.AoqTrackTypeAudio, false)
        }.onSuccess { status ->
                if (status != 0) {
                    Log.w(TAG, "cleanup=disableAudio code=$status")
                }
            }.onFailure { t ->
                Log.w(TAG, "cleanup=disableAudio failed", t)
            }
        runCatching { client.stopAudioCapture() }
            .onSuccess { status ->
                if (status != 0) {
                    Log.w(TAG, "cleanup=stopAudioCapture code=$status")
                }
            }.onFailure { t ->
                Log.w(TAG, "cleanup=stopAudioCapture failed", t)
            }
        runCatching { client.disconnect() }
            .onSuccess { status ->
                if (status != 0) {
                    Log.w(TAG, "cleanup=disconnect code=$status")
                }
            }.onFailure { t ->
                Log.w(TAG, "cleanup=disconnect failed", t)
            }
        runCatching { AoqClientEngine.destroy() }
            .onSuccess { status ->
                if (status != 0) {
                    Log.w(TAG, "cleanup=destroy code=$status")
                }
            }.onFailure { t ->
                Log.w(TAG, "cleanup=destroy failed", t)
            }
    }

    /**
     * Only the first failure before close or termination is delivered; later calls just log. Two
     * codes get specific messages and all others get a general one. For example, CONNECTION_FAILED
     * is sent as ALIYUN_AOQ_CONNECTION_FAILED.
     */
    fun reportFailure(code: String, diagnosticId: String?) {
        Log.w(TAG, "failure=$code")
        val listener = synchronized(lock) {
            if (closed || terminated) {
                return
            }
            terminated = true
            listener
        } ?: return
        val message = when (code) {
            "PROTOCOL_MISMATCH" -> "语音识别服务协议不匹配，请稍后重试。"
            "TASK_NOT_STARTED" -> "语音识别服务未就绪，请重新按住说话。"
            else -> "阿里云语音识别失败，请检查网络后重试。"
        }
        val error = ErrorResult(
            "ALIYUN_AOQ_$code",
            message,
            diagnosticId,
        )
        val dispatcher = listener.owner as ListenerDispatcher
        runCatching {
            dispatcher.executor.execute(TerminalNotifier(dispatcher, error, 0))
        }
    }
}
