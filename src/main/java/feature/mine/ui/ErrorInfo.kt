/*
 * Pairs a profile owner with an error message as a flow input.
 */
package feature.mine.ui

internal data class ErrorInfo(
    val owner: PersonalProfileOwner,
    val message: String,
) : FlowInput {

    override fun toString(): String = "Error(owner=$owner, message=$message)"
}
