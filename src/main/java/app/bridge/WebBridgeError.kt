/*
 * Pairs a BridgeErrorCode with a readable message, compared by value.
 */
package app.bridge

data class WebBridgeError(val code: BridgeErrorCode, val message: String)
