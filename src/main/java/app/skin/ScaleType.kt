package app.skin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How a skin background image fills its surface. */
@Serializable
@SerialName("com.valmetia.newime.core.skin.SkinBackgroundScale")
enum class ScaleType {
    @SerialName("crop") CROP,
    @SerialName("fit") FIT,
}
