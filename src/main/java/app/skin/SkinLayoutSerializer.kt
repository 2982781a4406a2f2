/*
 * Encodes and decodes SkinLayout with three required fields at fixed indices: an Int height
 * percent and two Float insets. Deserialization accepts sequential or indexed input and records
 * each decoded field in a bitmask. It throws MissingFieldException naming any absent field, or
 * UnknownFieldException for an out-of-range index. The file-level suppression permits use of the
 * internal GeneratedSerializer interface.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.skin

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.descriptors.elementNames
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object SkinLayoutSerializer : GeneratedSerializer<SkinLayout> {
    /**
     * Declaration order sets indices 0, 1 and 2, which serialize and deserialize both hard-code;
     * reordering requires updating both.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.skin.SkinLayout") {
        element<Int>("keyboardHeightPercent")
        element<Float>("keyInsetHorizontalDp")
        element<Float>("keyInsetVerticalDp")
    }

    /**
     * Must match the descriptor's element order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Int.serializer(), Float.serializer(), Float.serializer())

    override fun serialize(encoder: Encoder, value: SkinLayout) {
        encoder.beginStructure(descriptor).apply {
            encodeIntElement(descriptor, 0, value.keyboardHeightPercent)
            encodeFloatElement(descriptor, 1, value.keyInsetHorizontalDp)
            encodeFloatElement(descriptor, 2, value.keyInsetVerticalDp)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): SkinLayout {
        // These defaults are never returned, because any unset field makes deserialize throw.
        var keyboardHeightPercent = 0
        var keyInsetHorizontalDp = 0f
        var keyInsetVerticalDp = 0f
        // Bit i is set once element i has been decoded.
        var seen = 0
        decoder.decodeStructure(descriptor) {
            // In sequential mode all three elements arrive in order, so every bit is set at once.
            if (decodeSequentially()) {
                keyboardHeightPercent = decodeIntElement(descriptor, 0)
                keyInsetHorizontalDp = decodeFloatElement(descriptor, 1)
                keyInsetVerticalDp = decodeFloatElement(descriptor, 2)
                seen = 0b111
            } else while (true) {
                // In indexed mode elements may come in any order, and a repeated index overwrites
                // the earlier value.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        keyboardHeightPercent = decodeIntElement(descriptor, index); seen = seen or 0b001
                    }

                    1 -> {
                        keyInsetHorizontalDp = decodeFloatElement(descriptor, index); seen = seen or 0b010
                    }

                    2 -> {
                        keyInsetVerticalDp = decodeFloatElement(descriptor, index); seen = seen or 0b100
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Every field is required; report the ones the input left out.
        val missing = descriptor.elementNames.filterIndexed { index, _ -> seen and (1 shl index) == 0 }
        // Example: if only keyboardHeightPercent is decoded, seen is 0b001, so both inset names
        // are reported.
        if (missing.isNotEmpty()) throw MissingFieldException(missing, descriptor.serialName)
        return SkinLayout(keyboardHeightPercent, keyInsetHorizontalDp, keyInsetVerticalDp)
    }
}
