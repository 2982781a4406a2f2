/*
 * Validated request from parseRequest; params defaults to an empty object.
 */
package app.bridge

import kotlinx.serialization.json.JsonObject

data class WebBridgeRequest(
    val version: Int,
    val id: String,
    val method: String,
    val params: JsonObject,
)
