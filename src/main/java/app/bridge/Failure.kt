/*
 * A BridgeResult carrying a WebBridgeError and, when known, the request id.
 */
package app.bridge

data class Failure(val requestId: String?, val error: WebBridgeError) : BridgeResult
