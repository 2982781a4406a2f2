/*
 * Hand-written kotlinx.serialization serializer for VoiceSkinSurface with two required elements, a
 * boolean inheritKeyboard and a string color, and an optional nullable background handled by
 * SkinBackgroundSerializer. It uses the library's internal GeneratedSerializer API, which the
 * file-level suppressions and opt-in enable. Indexes 0, 1 and 2 link the descriptor,
 * childSerializers and both directions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.skin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object VoiceSkinSurfaceSerializer : GeneratedSerializer<VoiceSkinSurface> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.VoiceSkinSurface", this, 3).apply {
            // isOptional = false marks the first two elements as required in the descriptor; only
            // background may be absent.
            addElement("inheritKeyboard", isOptional = false)
            addElement("color", isOptional = false)
            addElement("background", isOptional = true)
        }

    /**
     * The nullable wrapper around SkinBackgroundSerializer lets index 2 carry an explicit null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            Boolean.serializer(),
            String.serializer(),
            SkinBackgroundSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): VoiceSkinSurface {
        val decoder = decoder.beginStructure(descriptor)
        // This starts as null, so input without inheritKeyboard fails below, like a missing color.
        var inheritKeyboard: kotlin.Boolean? = null
        var color: kotlin.String? = null
        var background: SkinBackground? = null
        // Sequential formats read all three elements in order. Otherwise indexes arrive in any
        // order until DECODE_DONE, a repeated key overwrites the earlier value, and an unknown
        // index throws UnknownFieldException.
        if (decoder.decodeSequentially()) {
            inheritKeyboard = decoder.decodeBooleanElement(descriptor, 0)
            color = decoder.decodeStringElement(descriptor, 1)
            background = decoder.decodeNullableSerializableElement(descriptor, 2, SkinBackgroundSerializer.nullable, null)
        } else {
            var done = false
            while (!done) {
                when (val index = decoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> inheritKeyboard = decoder.decodeBooleanElement(descriptor, 0)
                    1 -> color = decoder.decodeStringElement(descriptor, 1)
                    2 -> background = decoder.decodeNullableSerializableElement(descriptor, 2, SkinBackgroundSerializer.nullable, background)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        decoder.endStructure(descriptor)
        // The !! operators turn an absent inheritKeyboard or color into a NullPointerException
        // rather than a missing-field error, while background simply stays null.
        return VoiceSkinSurface(
            inheritKeyboard = inheritKeyboard!!,
            color = color!!,
            background = background,
        )
    }

    override fun serialize(encoder: Encoder, value: VoiceSkinSurface) {
        val encoder = encoder.beginStructure(descriptor)
        // Both required elements are always written, whatever the format's default setting.
        encoder.encodeBooleanElement(descriptor, 0, value.inheritKeyboard)
        encoder.encodeStringElement(descriptor, 1, value.color)
        // background is written only when it is non-null, unless the format asks to encode
        // defaults.
        if (encoder.shouldEncodeElementDefault(descriptor, 2) || value.background != null) {
            encoder.encodeNullableSerializableElement(descriptor, 2, SkinBackgroundSerializer.nullable, value.background)
        }
        encoder.endStructure(descriptor)
    }
}
