package app.bridge

/**
 * Wire codes of bridge error replies; the constant name is sent as the code.
 */
enum class BridgeErrorCode {
    INVALID_PARAMS,
    METHOD_NOT_FOUND,
    ORIGIN_DENIED,
    PRIVACY_REQUIRED,
    BRIDGE_UNAVAILABLE,
    NOT_READY,
    BUSY,
    TIMEOUT,
    PAGE_CLOSED,
    AUTH_FAILED,
    INTERNAL_ERROR,
}
