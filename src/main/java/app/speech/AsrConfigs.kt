/*
 * Builds the JSON strings for the Aliyun NUI recognizer: a session config holding the device id
 * and fixed service settings, and a model config chosen by language. checkResult turns any nonzero
 * NUI return code into an IllegalStateException that names the failed operation.
 */
package app.speech

import com.alibaba.idst.nui.Constants
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

fun checkResult(code: Int, operation: String) {
    check(code == 0) {
        "Aliyun NUI ASR $operation failed with code $code"
    }
}

fun buildSessionConfig(deviceId: String): String =
    buildJsonObject {
        put("device_id", deviceId)
        put("url", "wss://dashscope.aliyuncs.com/api-ws/v1/inference")
        put("service_mode", "1")
        put("save_wav", false)
        put("log_track_level", Constants.LogLevel.toInt(Constants.LogLevel.LOG_LEVEL_NONE).toString())
    }.toString()

fun buildModelConfig(language: ComposableLabel): String =
    when (language.ordinal) {
        // Ordinals 0 through 6 all get the same 16 kHz PCM realtime model config, and any other
        // ordinal throws.
        0, 1, 2, 3, 4, 5, 6 -> buildJsonObject {
            putJsonObject("nls_config") {
                put("model", "fun-asr-realtime")
                put("sample_rate", 16000)
                put("sr_format", "pcm")
            }
            put("service_type", 4)
        }.toString()
        else -> throw NoWhenBranchMatchedException()
    }
