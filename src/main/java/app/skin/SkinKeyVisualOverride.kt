/*
 * Per-key visual override whose two fields default to null and are encoded by custom serializers
 * under a fixed serial name.
 */
package app.skin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.skin.SkinKeyVisualOverride")
data class SkinKeyVisualOverride(
    @Serializable(with = SkinBackgroundSerializer::class)
    val background: SkinBackground? = null,
    @Serializable(with = SkinKeyForegroundIconOverrideSerializer::class)
    val foregroundIcon: SkinKeyForegroundIconOverride? = null,
)
