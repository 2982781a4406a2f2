package app.skin

import kotlinx.serialization.Serializable

/** Visual states of a skin control when switched `off` and `on`. */
@Serializable
data class SkinOperationControl(
    val off: SkinOperationControlState,
    val on: SkinOperationControlState
)
