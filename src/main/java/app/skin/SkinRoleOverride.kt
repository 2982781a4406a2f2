/*
 * Holds one per-role skin override: a required ElementKind mode plus an optional label, icon
 * settings and style with fixed defaults, all serialized through SkinRoleOverrideSerializer.
 */
package app.skin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlin.LazyThreadSafetyMode

@Serializable(with = SkinRoleOverrideSerializer::class)
data class SkinRoleOverride(
    val mode: ElementKind,
    val label: String? = null,
    val iconAsset: String? = null,
    val iconTint: String? = null,
    val iconScalePercent: Int = 100,
    val iconOffsetXDp: Float = 0f,
    val iconOffsetYDp: Float = 0f,
    val iconPlacement: KeyAlignment = KeyAlignment.TOP,
    val iconLabelGapDp: Float = 2f,
    val style: SkinKeyStyle? = null,
) {
    /**
     * SkinRoleOverrideSerializer dereferences slots 0 and 7 with !!, so those two slots must stay
     * set. Under contention, PUBLICATION may run an initializer more than once but keeps a single
     * value.
     */
    companion object {
        // Lazily created serializers of the enum-typed elements, indexed by element position
        val serializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
            lazy(LazyThreadSafetyMode.PUBLICATION) { ElementKind.serializer() },
            null,
            null,
            null,
            null,
            null,
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) { KeyAlignment.serializer() },
            null,
            null,
        )
    }
}
