/*
 * Returns a bundled mediation config as a JSONObject, but only for one specific app id. Any other
 * id, a missing or unreadable asset, or text failing the field checks yields null. The text is
 * parsed twice: kotlinx.serialization validates the fields, and org.json builds the returned
 * object.
 */
package app.ads

import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import org.json.JSONObject

internal suspend fun loadConfigCoroutine(appId: String, application: PangleAdLoader): JSONObject? {
    var config: String? = null
    // Every other app id skips the asset entirely and returns null.
    if (appId == "YOUR_GROMORE_APP_ID") {
        try {
            val text = application.appContext.assets.open("gromore_config_YOUR_GROMORE_APP_ID.json")
                .bufferedReader(Charsets.UTF_8).use { reader ->
                    reader.readText()
            }
            // The bundled config is used only when "cypher" is the number 4 and "message" is a non-empty string
            val jsonObject = Json.parseToJsonElement(text) as? JsonObject
            // A valid JSON value that is not an object, such as an array, fails the safe cast and
            // leaves config null.
            if (jsonObject != null) {
                val cypher = jsonObject.get("cypher") as? JsonPrimitive
                // cypher must be an unquoted number: 4 passes, while "4" fails on isString and 4.0
                // fails because intOrNull cannot parse it.
                if (cypher != null && !cypher.isString && cypher.intOrNull == 4) {
                    val message = jsonObject.get("message") as? JsonPrimitive
                    if (message != null && message.isString && message.content.isNotEmpty()) {
                        // The raw text is kept, not the parsed element, and is reparsed into a
                        // JSONObject on return.
                        config = text
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the generic Exception catch below cannot swallow
            // it.
            throw e
        } catch (e: Exception) {
            // A missing or unreadable bundled config leaves the config unset
        }
    }
    return config?.let { JSONObject(it) }
}
