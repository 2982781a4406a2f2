/*
 * Encodes SkinSurface as a two-element structure: a required color string and an optional nested
 * background handled by SkinBackgroundSerializer. deserialize accepts the elements in index order,
 * or in any order the decoder reports, and rejects input with no color. serialize always writes
 * color, and writes background only when it is non-null or the format asks for defaults.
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
object SkinSurfaceSerializer : GeneratedSerializer<SkinSurface> {
    /**
     * Element 0 is marked required and element 1 optional, which the missing-field check and the
     * conditional write in serialize both depend on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinSurface", this, 2).apply {
            addElement("color", false)
            addElement("background", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        SkinBackgroundSerializer.nullable,
    )

    override fun deserialize(decoder: Decoder): SkinSurface {
        val descriptor = descriptor
        val c = decoder.beginStructure(descriptor)
        var color: String? = null
        var background: SkinBackground? = null

        // Sequential decoding reads both elements once, in order. Otherwise the loop dispatches on
        // the index until -1 and throws UnknownFieldException for any index other than 0 or 1.
        if (c.decodeSequentially()) {
            color = c.decodeStringElement(descriptor, 0)
            background = c.decodeNullableSerializableElement(descriptor, 1, SkinBackgroundSerializer, null)
        } else {
            var running = true
            while (running) {
                when (val index = c.decodeElementIndex(descriptor)) {
                    -1 -> running = false
                    0 -> color = c.decodeStringElement(descriptor, 0)
                    // A repeated background key replaces the value read earlier.
                    1 -> background = c.decodeNullableSerializableElement(descriptor, 1, SkinBackgroundSerializer, background)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        c.endStructure(descriptor)
        // "color" is the only element without a default value
        if (color == null) throwMissingFieldException(0, 1, descriptor)
        // color is non-null here because the check above throws otherwise; background stays null
        // when the input leaves it out.
        return SkinSurface(color = color!!, background = background)
    }

    override fun serialize(encoder: Encoder, value: SkinSurface) {
        val descriptor = descriptor
        val c = encoder.beginStructure(descriptor)
        c.encodeStringElement(descriptor, 0, value.color)
        if (c.shouldEncodeElementDefault(descriptor, 1) || value.background != null) {
            c.encodeNullableSerializableElement(descriptor, 1, SkinBackgroundSerializer, value.background)
        }
        c.endStructure(descriptor)
    }
}
