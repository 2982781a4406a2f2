/*
 * Serializable operation-control styling: optional asset paths and color strings, each defaulting
 * to null when absent.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable
data class SkinOperationControlState(
    val fullAsset: String? = null,
    val switchAsset: String? = null,
    val backgroundColor: String? = null,
    val borderColor: String? = null,
    val textColor: String? = null,
    val switchColor: String? = null,
    val switchTextColor: String? = null,
)
