package app.skin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What a key of a role shows: its label, its icon, or both. */
@Serializable
@SerialName("com.valmetia.newime.core.skin.SkinRoleDisplayMode")
enum class ElementKind {
    @SerialName("label") LABEL,
    @SerialName("icon") ICON,
    @SerialName("iconLabel") ICON_LABEL,
}
