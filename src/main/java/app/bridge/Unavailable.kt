/*
 * Wraps a WebBridgeError; unlike Failure, it does not implement BridgeResult.
 */
package app.bridge

data class Unavailable(val error: WebBridgeError)
