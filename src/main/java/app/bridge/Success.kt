/*
 * The BridgeResult case that carries a WebBridgeRequest, compared by value.
 */
package app.bridge

data class Success(val request: WebBridgeRequest) : BridgeResult
