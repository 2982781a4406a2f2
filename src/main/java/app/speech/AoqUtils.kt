package app.speech

import com.alibaba.aoq.clientsdk.AoqClientEngine

import java.nio.charset.StandardCharsets

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Helpers for the Aliyun AOQ client and its JSON task messages. */
internal object AoqUtils {
    /** Builds the "run-task" message for a duplex PCM recognition task. */
    fun buildRunTaskJson(model: String, taskId: String): String =
        buildJsonObject {
            // Header fields match finish-task; the task_id here must be the one later passed to
            // buildFinishTaskJson.
            putJsonObject("header") {
                put("action", "run-task")
                put("task_id", taskId)
                put("streaming", "duplex")
            }
            putJsonObject("payload") {
                put("task_group", "audio")
                put("task", "asr")
                put("function", "recognition")
                put("model", model)
                putJsonObject("parameters") {
                    put("format", "pcm")
                    // Audio written to the stream must be 16000 Hz PCM to match this declaration.
                    put("sample_rate", 16000)
                }
                // An empty input object is still sent, giving "input":{}.
                putJsonObject("input") {}
            }
        }.toString()

    /** Builds the "finish-task" message for [taskId]. */
    fun buildFinishTaskJson(taskId: String): String =
        buildJsonObject {
            putJsonObject("header") {
                put("action", "finish-task")
                put("task_id", taskId)
                put("streaming", "duplex")
            }
            putJsonObject("payload") {
                // Finish-task carries only the header and an empty input object.
                putJsonObject("input") {}
            }
        }.toString()

    /** Sends [text] as a UTF-8 data message. */
    fun sendData(engine: AoqClientEngine, text: String) {
        val frame = AoqClientEngine.AoqDataMsg().apply {
            // Explicit UTF-8 keeps non-ASCII text independent of the platform default charset.
            data = text.toByteArray(StandardCharsets.UTF_8)
        }
        // A non-zero return throws instead of being ignored.
        checkResult(engine.sendDataMsg(frame), "sendDataMsg")
    }

    /** Builds the connect config: audio stream and data segment tracks published, data segments subscribed. */
    fun toConnectConfig(credentials: AoqCredentials): AoqClientEngine.AoqConnectConfig =
        AoqClientEngine.AoqConnectConfig().apply {
            token = credentials.token
            sid = credentials.sid
            certFingerprint = credentials.certFingerprint
            workspaceIdHash = credentials.workspaceIdHash
            // Endpoints keep their list order; an empty list yields no relay endpoints.
            relayEndpoints = credentials.relayEndpoints.map {
                AoqClientEngine.AoqRelayEndpoint().apply {
                    routeIndex = it.routeIndex
                    endpoint = it.endpoint
                    port = it.port
                }
            }
            // Audio goes up as a stream and JSON as segments; only the data track is subscribed,
            // so replies arrive as data segments.
            publishTracks = listOf(
                AoqClientEngine.AoqTrackParam().apply {
                    trackType = AoqClientEngine.AoqTrackType.AoqTrackTypeAudio
                    trackMode = AoqClientEngine.AoqTrackMode.AoqTrackModeStream
                },
                AoqClientEngine.AoqTrackParam().apply {
                    trackType = AoqClientEngine.AoqTrackType.AoqTrackTypeData
                    trackMode = AoqClientEngine.AoqTrackMode.AoqTrackModeSegment
                },
            )
            subscribeTracks = listOf(
                AoqClientEngine.AoqTrackParam().apply {
                    trackType = AoqClientEngine.AoqTrackType.AoqTrackTypeData
                    trackMode = AoqClientEngine.AoqTrackMode.AoqTrackModeSegment
                },
            )
        }

    /** Returns the primitive's content under [key], or an empty string. */
    fun getStringValue(json: JsonObject, key: String): String =
        (json[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

    /** Returns the object under [key], or null when it is missing or not an object. */
    fun getNestedObject(json: JsonObject, key: String): JsonObject? =
        json[key]?.let { runCatching { it.jsonObject }.getOrNull() }

    /** Throws when an AOQ call returned a non-zero code. */
    fun checkResult(code: Int, action: String) {
        // Example: code 3 from sendDataMsg gives "Aliyun AOQ sendDataMsg failed with code 3".
        check(code == 0) { "Aliyun AOQ $action failed with code $code" }
    }
}
