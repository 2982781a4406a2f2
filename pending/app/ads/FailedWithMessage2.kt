/*
 * Failure result with only a message, printed as Failed(message=...).
 */
package app.ads

/** 不携带错误码的失败结果。 */
data class FailedWithMessage2(val message: String) : ResultReporter {
    override fun toString(): String = "Failed(message=$message)"
}
