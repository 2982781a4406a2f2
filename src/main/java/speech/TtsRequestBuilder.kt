/*
 * Holds the shared HTTP client, JSON and regex settings for a text-to-speech client, and builds
 * the JSON request body that it sends. buildTtsPayload nests the app id under common, fixed audio
 * and voice options plus the voice and speed under business, and the encoded text under data. It
 * then serializes the whole tree to a string.
 */
package speech

import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient

object TtsRequestBuilder {
    /**
     * One client is shared by all callers. Failed connections are not retried automatically, and
     * each read may wait up to 10 seconds.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    val json = Json { ignoreUnknownKeys = true }

    val webSocketUrlPattern = Regex("""(?i)wss?://\S+""")

    // Matches credential fields together with their values.
    val sensitiveSubject =
        Regex("""(?i)(["']?(?:authorization|api[_-]?key|api[_-]?secret|signature)["']?\s*[:=]\s*)(?:"[^"]*"|'[^']*'|[^,}&\r\n]+)""")

    internal fun protocolError(message: String): TtsFailure =
        TtsFailure(XunfeiTtsDiagnostic(TtsPhase.PROTOCOL, message = message))

    fun buildTtsPayload(appId: String, text: String, voice: String, rate: Float): String {
        // The text is sent as Base64 of its UTF-8 bytes, since encodeToByteArray encodes UTF-8,
        // matching the tte value below.
        val request = JsonObject(
            mapOf(
                "common" to buildJsonObject { put("app_id", appId) },
                "business" to buildJsonObject {
                    put("aue", "raw")
                    put("auf", "audio/L16;rate=16000")
                    put("vcn", voice)
                    // The rate is clamped to 0.5..1.5 and mapped linearly onto 0..100. For
                    // example, 1.0 gives 50, 1.2 gives 70, and 3.0 is clamped to 1.5 and gives
                    // 100.
                    put("speed", ((rate.coerceIn(0.5f, 1.5f) - 0.5f) * 100).roundToInt())
                    put("volume", 50)
                    put("pitch", 50)
                    put("bgs", 0)
                    put("tte", "UTF8")
                },
                "data" to JsonObject(
                    mapOf(
                        "status" to JsonPrimitive(2),
                        "text" to JsonPrimitive(Base64.getEncoder().encodeToString(text.encodeToByteArray())),
                    ),
                ),
            ),
        )
        return request.toString()
    }
}
