/*
 * Failed bridge result wrapping a WebBridgeError; the second constructor builds that error from a
 * code and a message.
 */
package app.bridge

data class Failure2(
    val error: WebBridgeError,
) : BridgeResult2 {
    constructor(
        code: BridgeErrorCode,
        message: String,
    ) : this(
        WebBridgeError(
            code = code,
            message = message,
        ),
    )

    override fun toString(): String = "Failure(error=$error)"
}
