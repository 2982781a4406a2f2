/*
 * Internal event pairing an UpdateStatus stage with a message and optional progress percentage.
 */
package app.update

internal data class UpdateActionEvent(
    val stage: UpdateStatus,
    val message: String,
    val progressPercent: Int?,
)
