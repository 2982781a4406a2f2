/*
 * Error state with a message, printed as Error(message=...) by toString.
 */
package app.remote

data class ErrorResult2(val message: String) : MemberState {
    override fun toString(): String = "Error(message=$message)"
}
