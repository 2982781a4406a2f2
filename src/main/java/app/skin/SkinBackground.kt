package app.skin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A background image of a skin surface: the package path of the image, how it is scaled and
 * focused, its opacity and a colour overlay drawn above it.
 */
@Serializable
@SerialName("com.valmetia.newime.core.skin.SkinBackground")
data class SkinBackground(
    val asset: String,
    val scale: ScaleType = ScaleType.CROP,
    val focusX: Float = 0.5f,
    val focusY: Float = 0.5f,
    val opacity: Float = 1f,
    val overlayColor: String = "#000000",
    val overlayOpacity: Float = 0f,
)

object SkinBackgroundSerializer : KSerializer<SkinBackground> by SkinBackground.serializer()
