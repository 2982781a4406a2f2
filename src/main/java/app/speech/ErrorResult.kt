/*
 * Error outcome of a recognition query; toString prints Error(...) instead of the class name.
 */
package app.speech

data class ErrorResult(val code: String, val message: String?, val diagnosticId: String?) : MembershipQuery {
    override fun toString(): String = "Error(code=$code, message=$message, diagnosticId=$diagnosticId)"
}
