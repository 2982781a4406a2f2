/*
 * Partial recognition text; toString prints Partial(...) instead of the class name.
 */
package app.speech

data class PartialResult(val text: String) : MembershipQuery {
    override fun toString(): String = "Partial(text=$text)"
}
