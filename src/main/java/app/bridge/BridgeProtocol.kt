/*
 * Defines the version 1 JSON wire format for the bridge. parseRequest checks a raw page message
 * field by field and returns either a WebBridgeRequest or an INVALID_PARAMS failure carrying
 * whichever id could be kept. serializeResponse and serializeError build reply envelopes with v,
 * id and ok, plus either result or error. BridgePage uses MAX_MESSAGE_BYTES on both incoming
 * messages and outgoing responses.
 */
package app.bridge

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

object BridgeProtocol {
    private const val PROTOCOL_VERSION = 1
    const val MAX_MESSAGE_BYTES = 32 * 1024
    private const val MAX_ID_LENGTH = 64

    /**
     * BridgePage answers these itself; they are never passed to the native dispatcher.
     */
    val allowedMethods: Set<String> = setOf("bridge.connect", "bridge.getCapabilities")

    /**
     * Strict parsing rejects non-standard JSON such as unquoted keys or values.
     */
    private val jsonCodec: Json = Json { isLenient = false }

    fun parseRequest(rawMessage: String): BridgeResult {
        // The limit is on bytes, not characters; 20000 two-byte characters make 40000 bytes and
        // are rejected.
        if (rawMessage.toByteArray().size > MAX_MESSAGE_BYTES) {
            return invalidRequest(null, "Message exceeds 32768 bytes")
        }

        // Malformed JSON, or a top level that is an array or primitive, gives an error with a null
        // id.
        val jsonObject = runCatching { jsonCodec.parseToJsonElement(rawMessage) as? JsonObject }
            .getOrNull()
            ?: return invalidRequest(null, "Message must be a JSON object")
        // Id used for error replies before the request is fully validated
        val fallbackId = jsonObject.getStringField("id")
            ?.takeIf { it.length <= MAX_ID_LENGTH }

        // v must be an unquoted integer; "1" as a string or 1.5 is rejected.
        val version = (jsonObject["v"] as? JsonPrimitive)
            ?.takeIf { !it.isString }
            ?.intOrNull
            ?: return invalidRequest(fallbackId, "v must be an integer")
        if (version != PROTOCOL_VERSION) {
            return invalidRequest(fallbackId, "Unsupported protocol version")
        }

        // Errors from here on about the id itself reply with a null id.
        val requestId = jsonObject.getStringField("id")
            ?: return invalidRequest(null, "id must be a string")
        // Blank ids such as "  " are rejected; length is counted in characters.
        if (requestId.isBlank() || requestId.length > MAX_ID_LENGTH) {
            return invalidRequest(null, "id must contain 1 to 64 characters")
        }

        val method = jsonObject.getStringField("method")
            ?: return invalidRequest(requestId, "method must be a string")
        if (method.isBlank()) {
            return invalidRequest(requestId, "method must not be blank")
        }

        // A missing params becomes an empty object, while an explicit null parses as JsonNull and
        // is rejected.
        val rawParams = jsonObject["params"]
        val params = if (rawParams == null) {
            JsonObject(emptyMap())
        } else {
            rawParams as? JsonObject
                ?: return invalidRequest(requestId, "params must be a JSON object")
        }

        return Success(
            WebBridgeRequest(
                version = version,
                id = requestId,
                method = method,
                params = params,
            ),
        )
    }

    /**
     * For example, the set {"x.b", "bridge.connect", "a.c"} is sent as ["a.c", "bridge.connect",
     * "x.b"].
     */
    fun successResult(capabilities: LinkedHashSet<String>): BridgeSuccess {
        val result = buildJsonObject {
            put("protocolVersion", JsonPrimitive(PROTOCOL_VERSION))
            put("capabilities", JsonArray(capabilities.sorted().map { JsonPrimitive(it) }))
        }
        return BridgeSuccess(result)
    }

    fun serializeResponse(requestId: String, result: BridgeResult2): String {
        return when (result) {
            is BridgeSuccess -> buildJsonObject {
                put("v", JsonPrimitive(PROTOCOL_VERSION))
                put("id", JsonPrimitive(requestId))
                put("ok", JsonPrimitive(true))
                put("result", result.result)
            }.toString()

            is Failure2 -> serializeError(requestId, result.error)
        }
    }

    fun serializeError(requestId: String?, error: WebBridgeError): String {
        return buildJsonObject {
            put("v", JsonPrimitive(PROTOCOL_VERSION))
            // A null id is written as JSON null.
            put("id", requestId?.let { JsonPrimitive(it) } ?: JsonNull)
            put("ok", JsonPrimitive(false))
            put(
                "error",
                buildJsonObject {
                    // The code is sent as the enum constant's name.
                    put("code", JsonPrimitive(error.code.name))
                    put("message", JsonPrimitive(error.message))
                },
            )
        }.toString()
    }

    private fun invalidRequest(requestId: String?, message: String): Failure {
        return Failure(
            requestId = requestId,
            error = WebBridgeError(
                code = BridgeErrorCode.INVALID_PARAMS,
                message = message,
            ),
        )
    }


    /**
     * Returns null for a missing field, an object, an array, a number, a boolean or JSON null.
     */
    private fun JsonObject.getStringField(name: String): String? {
        val primitive = this[name] as? JsonPrimitive ?: return null
        if (!primitive.isString) return null
        return primitive.contentOrNull
    }
}
