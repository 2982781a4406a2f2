package app.variation

import kotlinx.serialization.Serializable

/**
 * Meta information about a variation.
 *
 * @property key
 * The variation's key
 * @property name
 * The friendly name of the variation
 * @property passthrough
 * True if the variation is a pass-through, false otherwise.
 */
@Serializable
data class GBVariationMeta(
    var key: String? = null,

    var name: String? = null,

    var passthrough: Boolean? = null
)
