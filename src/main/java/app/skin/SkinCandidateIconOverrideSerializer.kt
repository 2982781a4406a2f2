/*
 * Converts a SkinCandidateIconOverride to and from any kotlinx.serialization format as a
 * five-element structure in which only iconAsset is required. deserialize collects the elements
 * into local variables that start at their defaults, then builds the object once the structure has
 * ended. serialize always writes iconAsset, and writes each other element only when it differs
 * from its default or the encoder asks for defaults. The element indices in the descriptor, the
 * childSerializers slots and both methods must stay aligned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.skin

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object SkinCandidateIconOverrideSerializer : GeneratedSerializer<SkinCandidateIconOverride> {
    /**
     * The second argument to addElement marks an element as optional; iconAsset, the only required
     * element, is the one deserialize checks for.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinCandidateIconOverride", this, 5).apply {
            addElement("iconAsset", false)
            addElement("iconTint", true)
            addElement("iconScalePercent", true)
            addElement("iconOffsetXDp", true)
            addElement("iconOffsetYDp", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer().nullable,
        Int.serializer(),
        Float.serializer(),
        Float.serializer(),
    )

    override fun deserialize(decoder: Decoder): SkinCandidateIconOverride {
        val descriptor = descriptor
        val c = decoder.beginStructure(descriptor)
        var iconAsset: String? = null
        var iconTint: String? = null
        // An absent element keeps this start value. It must match what serialize treats as the
        // default (100 for scale, 0f for offsets), or an omitted field would read back changed.
        var iconScalePercent = 100
        var iconOffsetXDp = 0f
        var iconOffsetYDp = 0f

        // The decoder chooses sequential mode only when it delivers every element once, in index
        // order, so no index dispatch is needed.
        if (c.decodeSequentially()) {
            iconAsset = c.decodeStringElement(descriptor, 0)
            iconTint = c.decodeNullableSerializableElement(descriptor, 1, String.serializer(), null)
            iconScalePercent = c.decodeIntElement(descriptor, 2)
            iconOffsetXDp = c.decodeFloatElement(descriptor, 3)
            iconOffsetYDp = c.decodeFloatElement(descriptor, 4)
        } else {
            var running = true
            while (running) {
                // -1 ends the structure, a repeated key replaces the earlier value, and an index
                // outside 0..4 throws UnknownFieldException.
                when (val index = c.decodeElementIndex(descriptor)) {
                    -1 -> running = false
                    0 -> iconAsset = c.decodeStringElement(descriptor, 0)
                    1 -> iconTint = c.decodeNullableSerializableElement(descriptor, 1, String.serializer(), iconTint)
                    2 -> iconScalePercent = c.decodeIntElement(descriptor, 2)
                    3 -> iconOffsetXDp = c.decodeFloatElement(descriptor, 3)
                    4 -> iconOffsetYDp = c.decodeFloatElement(descriptor, 4)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        c.endStructure(descriptor)
        // "iconAsset" is the only element without a default value
        if (iconAsset == null) throwMissingFieldException(0, 1, descriptor)
        // With a seen mask of 0 and a required mask of 1, the throw reports element 0 as missing,
        // so iconAsset is non-null here.
        return SkinCandidateIconOverride(
            iconAsset = iconAsset!!,
            iconTint = iconTint,
            iconScalePercent = iconScalePercent,
            iconOffsetXDp = iconOffsetXDp,
            iconOffsetYDp = iconOffsetYDp,
        )
    }

    override fun serialize(encoder: Encoder, value: SkinCandidateIconOverride) {
        val descriptor = descriptor
        val c = encoder.beginStructure(descriptor)
        c.encodeStringElement(descriptor, 0, value.iconAsset)
        // A null tint is left out unless the format forces defaults, in which case an explicit
        // null is written.
        if (c.shouldEncodeElementDefault(descriptor, 1) || value.iconTint != null) {
            c.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.iconTint)
        }
        if (c.shouldEncodeElementDefault(descriptor, 2) || value.iconScalePercent != 100) {
            c.encodeIntElement(descriptor, 2, value.iconScalePercent)
        }
        // Using compareTo rather than != makes -0f and NaN count as different from 0f, so they are
        // written.
        if (c.shouldEncodeElementDefault(descriptor, 3) || value.iconOffsetXDp.compareTo(0f) != 0) {
            c.encodeFloatElement(descriptor, 3, value.iconOffsetXDp)
        }
        if (c.shouldEncodeElementDefault(descriptor, 4) || value.iconOffsetYDp.compareTo(0f) != 0) {
            c.encodeFloatElement(descriptor, 4, value.iconOffsetYDp)
        }
        c.endStructure(descriptor)
    }
}
