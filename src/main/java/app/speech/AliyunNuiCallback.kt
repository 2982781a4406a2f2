/*
 * Bridges NUI engine callbacks to the session's AudioCapture and RecognitionListener, reading both
 * through the shared SpeechSession fields. Audio state events start and stop the recorder under
 * the input's lock, and onNuiNeedAudioData reads from it only while the recording flag says so.
 * Volume levels are scaled to the range 0 to 1. Result events parse the JSON in allResponse and
 * become partial results, stable segments, a session-end notice or an error report. Nothing here
 * holds state of its own, so every call depends on start having set callback and audioInput first.
 */
package app.speech

import android.media.AudioRecord
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * 阿里云 NUI SDK 回调桥接类，将 SDK 的 [INativeNuiCallback] 回调桥接到
 * 项目统一的 [RecognitionListener] / [AudioCapture] 体系。
 */
internal class AliyunNuiCallback(private val session: SpeechSession) : INativeNuiCallback {

    override fun onNuiAudioStateChanged(audioState: Constants.AudioState) {
        when (audioState) {
            Constants.AudioState.STATE_OPEN -> {
                session.audioInput?.also { input ->
                    runCatching {
                        // The closed check, the state check and the recording flag are kept
                        // together under input.lock, so a concurrent close or stop cannot slip
                        // between them and startRecording.
                        synchronized(input.lock) {
                            check(!input.closed) { "Aliyun NUI audio input is closed" }
                            check(
                                input.recorder.state ==
                                        AudioRecord.STATE_INITIALIZED
                            ) {
                                "Aliyun NUI audio input is unavailable"
                            }
                            // Starting is skipped when the recorder is already running, so a
                            // repeated OPEN event does not call startRecording twice.
                            if (!input.recording) {
                                input.recorder.startRecording()
                                input.recording = true
                            }
                        }
                    }.onFailure {
                        // A failed check or a throwing startRecording is reported as an error with
                        // a fixed code and no task id; it is not rethrown into the engine.
                        session.callback?.reportAsrError(
                            240052,
                            null,
                        )
                    }
                }
            }

            Constants.AudioState.STATE_PAUSE,
            Constants.AudioState.STATE_CLOSE,
            -> {
                session.audioInput?.also { input ->
                    synchronized(input.lock) {
                        // The flag is cleared before stop, so onNuiNeedAudioData stops reading at
                        // once, and a failing stop is swallowed.
                        if (input.recording && !input.closed) {
                            input.recording = false
                            runCatching { input.recorder.stop() }
                        }
                    }
                }
            }
        }
    }

    override fun onNuiAudioRMSChanged(rms: Float) {
        // For example, an RMS of 45 gives 0.45, 150 is clamped to 1.0, and NaN or infinity becomes
        // 0.
        val normalized = if (rms.isFinite()) rms / 100f else 0f
        session.callback?.run {
            ListenerDispatcher.dispatch(
                owner as ListenerDispatcher,
                VolumeChangedEvent(normalized.coerceIn(0f, 1f)),
            )
        }
    }

    override fun onNuiVprEventCallback(nuiVprEvent: Constants.NuiVprEvent) = Unit

    override fun onNuiNeedAudioData(buffer: ByteArray, length: Int): Int {
        // Returning -1 tells the engine that no audio is available: the length is out of range,
        // there is no input, or it is not recording.
        if (length <= 0 || length > buffer.size) return -1
        val input = session.audioInput ?: return -1
        val recording = synchronized(input.lock) {
            input.recording && !input.closed
        }
        // The lock covers only the flag check, so a stop or close is not held up by this blocking
        // read.
        return if (recording) input.recorder.read(buffer, 0, length, AudioRecord.READ_BLOCKING) else -1
    }

    override fun onNuiEventCallback(
        nuiEvent: Constants.NuiEvent,
        i: Int,
        i1: Int,
        kwsResult: KwsResult?,
        asrResult: AsrResult?,
    ) {
        // A missing, blank or unparseable payload becomes an empty object, so every field below is
        // null and text is empty.
        val allResponse = asrResult?.allResponse.orEmpty().ifBlank { null }
        val root = allResponse?.let { payload ->
            runCatching {
                Json.parseToJsonElement(payload).jsonObject
            }.getOrNull()
        } ?: buildJsonObject { }
        val header = root["header"].asJsonObjectOrNull()
        val payload = root["payload"].asJsonObjectOrNull()
        val output = payload?.get("output").asJsonObjectOrNull()
        val sentence = output?.get("sentence").asJsonObjectOrNull()
        val isHeartbeat = sentence?.get("heartbeat")
            .asJsonPrimitiveOrNull()
            ?.booleanOrNull == true
        // Heartbeat sentences yield empty text, so the branches below skip them.
        val text = sentence?.get("text")
            .asJsonPrimitiveOrNull()
            ?.contentOrNull
            .takeUnless { isHeartbeat }
            .orEmpty()
        val sentenceId = sentence?.get("sentence_id")
            .asJsonPrimitiveOrNull()
            ?.intOrNull
        val taskId = header?.get("task_id")
            .asJsonPrimitiveOrNull()
            ?.contentOrNull
            ?.ifBlank { null }
        when (nuiEvent) {
            Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT -> {
                session.callback?.run {
                    if (text.isNotBlank()) {
                        ListenerDispatcher.dispatch(
                            owner as ListenerDispatcher,
                            PartialResult(text),
                        )
                    }
                }
            }

            Constants.NuiEvent.EVENT_SENTENCE_END -> {
                session.callback?.run {
                    if (text.isNotBlank()) {
                        ListenerDispatcher.dispatch(
                            owner as ListenerDispatcher,
                            StableSegment(
                                text,
                                sentenceId?.let { "aliyun:$it" },
                            ),
                        )
                    }
                }
            }

            Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE -> {
                session.callback?.run {
                    val event = SessionEndEvent(null)
                    val dispatcher = owner as ListenerDispatcher
                    // The end notice runs on the dispatcher's executor, and if the executor
                    // rejects it, the rejection is swallowed.
                    runCatching {
                        dispatcher.executor.execute(TerminalNotifier(dispatcher, event, 1))
                    }
                }
            }

            Constants.NuiEvent.EVENT_ASR_ERROR,
            Constants.NuiEvent.EVENT_MIC_ERROR,
            Constants.NuiEvent.EVENT_DIALOG_ERROR,
            -> {
                // The engine's code i is passed on together with the header's task_id, or null
                // when it is blank or absent.
                session.callback?.reportAsrError(i, taskId)
            }

            else -> Unit
        }
    }
}

// 非对象元素解析失败时返回 null
private fun JsonElement?.asJsonObjectOrNull(): JsonObject? =
    this?.let { element -> runCatching { element.jsonObject }.getOrNull() }

/**
 * A JSON null is itself a JsonPrimitive, and its contentOrNull, intOrNull and booleanOrNull are
 * all null.
 */
private fun JsonElement?.asJsonPrimitiveOrNull(): JsonPrimitive? = this as? JsonPrimitive
