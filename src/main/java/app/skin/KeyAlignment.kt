package app.skin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Where a role's icon sits relative to its label. */
@Serializable
@SerialName("com.valmetia.newime.core.skin.SkinIconPlacement")
enum class KeyAlignment {
    @SerialName("start") START,
    @SerialName("end") END,
    @SerialName("top") TOP,
    @SerialName("bottom") BOTTOM,
}
