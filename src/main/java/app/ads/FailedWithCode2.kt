/*
 * Consent failure with optional error code, printed as Failed(errorCode, message).
 */
package app.ads

/** 攜帶錯誤碼的失敗變體。 */
data class FailedWithCode2(val errorCode: Int?, val message: String) : ConsentDecision {
    override fun toString(): String = "Failed(errorCode=$errorCode, message=$message)"
}
