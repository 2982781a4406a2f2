/*
 * Converts SkinKeyStyles by delegating each of its three elements to SkinKeyStyleSerializer, so
 * each nested style is itself checked for all eleven fields. The outer decode uses the same
 * pattern of a sequential or indexed read plus a bit mask, and it requires all three bits before
 * building the result. Encoding writes the three styles in index order.
 */
package app.skin

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SkinKeyStylesSerializer : GeneratedSerializer<SkinKeyStyles> {
    /**
     * Each element reuses the nested style descriptor, so formats see three identical
     * sub-structures.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.skin.SkinKeyStyles") {
        element("base", SkinKeyStyleSerializer.descriptor, isOptional = false)
        element("function", SkinKeyStyleSerializer.descriptor, isOptional = false)
        element("accent", SkinKeyStyleSerializer.descriptor, isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(SkinKeyStyleSerializer, SkinKeyStyleSerializer, SkinKeyStyleSerializer)
    override fun deserialize(decoder: Decoder): SkinKeyStyles = decoder.decodeStructure(descriptor) {
        // These stay null until the matching element is decoded; the null start is why the values
        // are typed nullable.
        var base: SkinKeyStyle? = null
        var function: SkinKeyStyle? = null
        var accent: SkinKeyStyle? = null
        // One bit per element that was read; all three are required
        var seen = 0
        // A sequential read assigns all three styles, so the mask is set directly to 7.
        if (decodeSequentially()) {
            base = decodeSerializableElement(descriptor, 0, SkinKeyStyleSerializer, null)
            function = decodeSerializableElement(descriptor, 1, SkinKeyStyleSerializer, null)
            accent = decodeSerializableElement(descriptor, 2, SkinKeyStyleSerializer, null)
            seen = 7
        } else {
            while (true) {
                when (val i = decodeElementIndex(descriptor)) {
                    0 -> {
                        // A repeated element replaces the earlier style, because
                        // SkinKeyStyleSerializer builds a new object each time.
                        base = decodeSerializableElement(descriptor, 0, SkinKeyStyleSerializer, base)
                        seen = seen or 1
                    }
                    1 -> {
                        function = decodeSerializableElement(descriptor, 1, SkinKeyStyleSerializer, function)
                        seen = seen or 2
                    }
                    2 -> {
                        accent = decodeSerializableElement(descriptor, 2, SkinKeyStyleSerializer, accent)
                        seen = seen or 4
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }
        }
        // For example, input holding only base and accent gives seen 5, which leaves bit 1 clear
        // and reports "function".
        if (seen != 7) {
            throw MissingFieldException(
                (0 until 3).filter { (seen and (1 shl it)) == 0 }.map { descriptor.getElementName(it) },
                descriptor.serialName,
            )
        }
        // These !! assertions hold because a mask of 7 means each style was assigned from a
        // successful nested decode.
        SkinKeyStyles(
            base = base!!,
            function = function!!,
            accent = accent!!,
        )
    }
    /**
     * The styles are written in the same order as the descriptor indices 0 to 2.
     */
    override fun serialize(encoder: Encoder, value: SkinKeyStyles) = encoder.encodeStructure(descriptor) {
        var index = 0
        encodeSerializableElement(descriptor, index++, SkinKeyStyleSerializer, value.base)
        encodeSerializableElement(descriptor, index++, SkinKeyStyleSerializer, value.function)
        encodeSerializableElement(descriptor, index++, SkinKeyStyleSerializer, value.accent)
    }
}
