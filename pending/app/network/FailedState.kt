/*
 * Failure state that carries an UploadRecord and prints itself as Failed(error=...).
 */
package app.network

/**
 * 失败状态，携带出错信息 [error]。
 */
data class FailedState(
    val error: UploadRecord,
) : MemberPlanOptionsContent {
    override fun toString(): String = "Failed(error=$error)"
}
