/*
 * One bridge call with its id, method name, JSON params and sending origin, printed field by
 * field.
 */
package app.bridge

import kotlinx.serialization.json.JsonObject

data class WebBridgeCall(
    val id: String,
    val method: String,
    val params: JsonObject,
    val sourceOrigin: String,
) {
    override fun toString(): String =
        "WebBridgeCall(id=$id, method=$method, params=$params, sourceOrigin=$sourceOrigin)"
}
