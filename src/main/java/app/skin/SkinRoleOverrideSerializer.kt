/*
 * Reads and writes SkinRoleOverride as a ten-element structure in which only mode is required. The
 * enum elements, mode and iconPlacement, take their serializers from the lazy array on
 * SkinRoleOverride; style uses SkinKeyStyleSerializer, and the remaining fields use built-in
 * serializers. deserialize fills local variables that start at the defaults and builds the object
 * once the structure ends. serialize writes mode first, then each other element only when it
 * differs from its default or the encoder asks for defaults. The descriptor indices, the
 * childSerializers slots and both methods must stay aligned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.skin

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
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
object SkinRoleOverrideSerializer : GeneratedSerializer<SkinRoleOverride> {
    /**
     * The order of addElement calls defines the element numbers used everywhere below, and true
     * marks an element as optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinRoleOverride", this, 10).apply {
            addElement("mode", false)
            addElement("label", true)
            addElement("iconAsset", true)
            addElement("iconTint", true)
            addElement("iconScalePercent", true)
            addElement("iconOffsetXDp", true)
            addElement("iconOffsetYDp", true)
            addElement("iconPlacement", true)
            addElement("iconLabelGapDp", true)
            addElement("style", true)
        }

    /**
     * Slots 0 and 7 come from SkinRoleOverride.serializers, and reading them forces those lazy
     * values on the first call; the !! fails if either slot is null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = SkinRoleOverride.serializers
        return arrayOf(
            childSerializers[0]!!.value,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer(),
            Float.serializer(),
            Float.serializer(),
            childSerializers[7]!!.value,
            Float.serializer(),
            SkinKeyStyleSerializer.nullable,
        )
    }

    override fun deserialize(decoder: Decoder): SkinRoleOverride {
        val descriptor = descriptor
        val c = decoder.beginStructure(descriptor)
        val childSerializers = SkinRoleOverride.serializers
        var mode: ElementKind? = null
        var label: String? = null
        var iconAsset: String? = null
        var iconTint: String? = null
        // These start values mirror the constructor defaults of SkinRoleOverride, so an element
        // absent from the input keeps its default; serialize compares against the same values.
        var iconScalePercent = 100
        var iconOffsetXDp = 0f
        var iconOffsetYDp = 0f
        var iconPlacement = KeyAlignment.TOP
        var iconLabelGapDp = 2f
        var style: SkinKeyStyle? = null

        // In sequential mode the decoder supplies every element exactly once, in index order, so
        // no previous value is passed and no index is checked.
        if (c.decodeSequentially()) {
            // The lazy serializer is typed KSerializer<*>, which is why the result is cast to
            // ElementKind.
            mode = c.decodeSerializableElement(descriptor, 0, childSerializers[0]!!.value) as ElementKind
            label = c.decodeNullableSerializableElement(descriptor, 1, String.serializer(), null)
            iconAsset = c.decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
            iconTint = c.decodeNullableSerializableElement(descriptor, 3, String.serializer(), null)
            iconScalePercent = c.decodeIntElement(descriptor, 4)
            iconOffsetXDp = c.decodeFloatElement(descriptor, 5)
            iconOffsetYDp = c.decodeFloatElement(descriptor, 6)
            iconPlacement = c.decodeSerializableElement(descriptor, 7, childSerializers[7]!!.value) as KeyAlignment
            iconLabelGapDp = c.decodeFloatElement(descriptor, 8)
            style = c.decodeNullableSerializableElement(descriptor, 9, SkinKeyStyleSerializer, null)
        } else {
            var running = true
            // decodeElementIndex returns -1 when the structure is done. The current value is
            // passed as the previous value, and the result of a repeated key replaces the earlier
            // one in the variable.
            while (running) {
                when (val index = c.decodeElementIndex(descriptor)) {
                    -1 -> running = false
                    0 -> mode = c.decodeSerializableElement(descriptor, 0, childSerializers[0]!!.value, mode) as ElementKind
                    1 -> label = c.decodeNullableSerializableElement(descriptor, 1, String.serializer(), label)
                    2 -> iconAsset = c.decodeNullableSerializableElement(descriptor, 2, String.serializer(), iconAsset)
                    3 -> iconTint = c.decodeNullableSerializableElement(descriptor, 3, String.serializer(), iconTint)
                    4 -> iconScalePercent = c.decodeIntElement(descriptor, 4)
                    5 -> iconOffsetXDp = c.decodeFloatElement(descriptor, 5)
                    6 -> iconOffsetYDp = c.decodeFloatElement(descriptor, 6)
                    7 -> iconPlacement = c.decodeSerializableElement(descriptor, 7, childSerializers[7]!!.value, iconPlacement) as KeyAlignment
                    8 -> iconLabelGapDp = c.decodeFloatElement(descriptor, 8)
                    9 -> style = c.decodeNullableSerializableElement(descriptor, 9, SkinKeyStyleSerializer, style)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        c.endStructure(descriptor)
        // "mode" is the only element without a default value
        if (mode == null) throwMissingFieldException(0, 1, descriptor)
        // Only reached with mode non-null: throwMissingFieldException, called with a seen mask of
        // 0 and a required mask of 1, reports element 0 and throws.
        return SkinRoleOverride(
            mode = mode!!,
            label = label,
            iconAsset = iconAsset,
            iconTint = iconTint,
            iconScalePercent = iconScalePercent,
            iconOffsetXDp = iconOffsetXDp,
            iconOffsetYDp = iconOffsetYDp,
            iconPlacement = iconPlacement,
            iconLabelGapDp = iconLabelGapDp,
            style = style,
        )
    }

    /**
     * The unchecked casts narrow each lazily held KSerializer<*> to its element's own type so it
     * can be used for encoding.
     */
    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: SkinRoleOverride) {
        val descriptor = descriptor
        val c = encoder.beginStructure(descriptor)
        val childSerializers = SkinRoleOverride.serializers
        // mode has no default, so it is written every time.
        c.encodeSerializableElement(descriptor, 0, childSerializers[0]!!.value as SerializationStrategy<ElementKind>, value.mode)
        if (c.shouldEncodeElementDefault(descriptor, 1) || value.label != null) {
            c.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.label)
        }
        if (c.shouldEncodeElementDefault(descriptor, 2) || value.iconAsset != null) {
            c.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.iconAsset)
        }
        if (c.shouldEncodeElementDefault(descriptor, 3) || value.iconTint != null) {
            c.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.iconTint)
        }
        // The numeric defaults mirror the constructor: 100 for scale, 0f for the offsets and 2f
        // for the gap. compareTo treats -0f and NaN as different from these, so they are written.
        if (c.shouldEncodeElementDefault(descriptor, 4) || value.iconScalePercent != 100) {
            c.encodeIntElement(descriptor, 4, value.iconScalePercent)
        }
        if (c.shouldEncodeElementDefault(descriptor, 5) || value.iconOffsetXDp.compareTo(0f) != 0) {
            c.encodeFloatElement(descriptor, 5, value.iconOffsetXDp)
        }
        if (c.shouldEncodeElementDefault(descriptor, 6) || value.iconOffsetYDp.compareTo(0f) != 0) {
            c.encodeFloatElement(descriptor, 6, value.iconOffsetYDp)
        }
        // Enum equality is enough here; any placement other than TOP is written.
        if (c.shouldEncodeElementDefault(descriptor, 7) || value.iconPlacement != KeyAlignment.TOP) {
            c.encodeSerializableElement(descriptor, 7, childSerializers[7]!!.value as SerializationStrategy<KeyAlignment>, value.iconPlacement)
        }
        if (c.shouldEncodeElementDefault(descriptor, 8) || value.iconLabelGapDp.compareTo(2f) != 0) {
            c.encodeFloatElement(descriptor, 8, value.iconLabelGapDp)
        }
        // A null style is left out unless defaults are forced, in which case an explicit null is
        // written.
        if (c.shouldEncodeElementDefault(descriptor, 9) || value.style != null) {
            c.encodeNullableSerializableElement(descriptor, 9, SkinKeyStyleSerializer, value.style)
        }
        c.endStructure(descriptor)
    }
}
