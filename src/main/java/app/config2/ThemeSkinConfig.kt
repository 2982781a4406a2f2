/*
 * Describes one theme skin entry with seven fields, each defaulting to an empty string or zero
 * when absent from decoded input.
 */
package app.config2

import kotlinx.serialization.Serializable

/**
 * The seen0 constructor takes its parameters in a different order from the primary one, with seen0
 * and vipLevel last, and the serializer must call it in that order.
 */
@Serializable(ThemeSkinConfigSerializer::class)
data class ThemeSkinConfig(
    val id: String = "",
    val name: String = "",
    val category: String = "",
    val description: String = "",
    val vipLevel: Int = 0,
    val imageUrl: String = "",
    val resource: String = "",
) {
    // Deserialization constructor: fields whose bit is missing from seen0 take their defaults.
    constructor(
        id: String,
        name: String,
        category: String,
        description: String,
        imageUrl: String,
        resource: String,
        seen0: Int,
        vipLevel: Int,
    ) : this(
        id = if ((seen0 and 0x1) == 0) "" else id,
        name = if ((seen0 and 0x2) == 0) "" else name,
        category = if ((seen0 and 0x4) == 0) "" else category,
        description = if ((seen0 and 0x8) == 0) "" else description,
        vipLevel = if ((seen0 and 0x10) == 0) 0 else vipLevel,
        imageUrl = if ((seen0 and 0x20) == 0) "" else imageUrl,
        resource = if ((seen0 and 0x40) == 0) "" else resource,
    )
}
