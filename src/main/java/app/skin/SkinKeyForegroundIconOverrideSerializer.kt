/*
 * Converts SkinKeyForegroundIconOverride to and from any kotlinx.serialization format by hand,
 * using one descriptor whose element indices 0 to 4 tie together the decode switch, the encode
 * order and childSerializers. Decoding reads all five elements in order when the format allows it,
 * or else loops over whatever indices the format reports and records each in a bit mask. Only
 * asset is required: the mask check after decoding rejects input without it, while the other
 * elements keep the data class defaults. Encoding leaves out optional elements that still hold
 * their defaults, unless the format asks for defaults.
 */
package app.skin

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SkinKeyForegroundIconOverrideSerializer : GeneratedSerializer<SkinKeyForegroundIconOverride> {
    /**
     * Only asset is marked non-optional, which matches the single mask check after decoding.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.skin.SkinKeyForegroundIconOverride") {
        element("asset", String.serializer().descriptor, isOptional = false)
        element("tint", String.serializer().nullable.descriptor, isOptional = true)
        element("scalePercent", Int.serializer().descriptor, isOptional = true)
        element("offsetXDp", Float.serializer().descriptor, isOptional = true)
        element("offsetYDp", Float.serializer().descriptor, isOptional = true)
    }

    /**
     * The order here must match the descriptor indices, with tint wrapped as nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer().nullable, Int.serializer(), Float.serializer(), Float.serializer())
    override fun deserialize(decoder: Decoder): SkinKeyForegroundIconOverride = decoder.decodeStructure(descriptor) {
        // These start values mirror the constructor defaults, so an optional element that is
        // absent decodes to its default; the empty asset never reaches the constructor, because a
        // missing asset throws first.
        var asset: String = ""
        var tint: String? = null
        var scalePercent: Int = 100
        var offsetXDp: Float = 0.0f
        var offsetYDp: Float = 0.0f
        // One bit per element that was read
        var seen = 0
        // A sequential decoder supplies every element in declaration order, so all five are read
        // and the mask is set to 31 (bits 0 to 4).
        if (decodeSequentially()) {
            asset = decodeStringElement(descriptor, 0)
            tint = decodeNullableSerializableElement(descriptor, 1, String.serializer(), null)
            scalePercent = decodeIntElement(descriptor, 2)
            offsetXDp = decodeFloatElement(descriptor, 3)
            offsetYDp = decodeFloatElement(descriptor, 4)
            seen = 31
        } else {
            // A repeated index overwrites the earlier value, and its bit is simply set again.
            while (true) {
                when (val i = decodeElementIndex(descriptor)) {
                    0 -> {
                        asset = decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        // The current tint is passed as the previous value, and an explicit null
                        // clears it back to null.
                        tint = decodeNullableSerializableElement(descriptor, 1, String.serializer(), tint)
                        seen = seen or 2
                    }
                    2 -> {
                        scalePercent = decodeIntElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        offsetXDp = decodeFloatElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        offsetYDp = decodeFloatElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    // Any index outside 0 to 4 is rejected rather than skipped.
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }
        }
        // Only bit 0 is tested: for input holding just tint, seen is 2, 2 and 1 is 0, and the
        // exception names "asset".
        if ((seen and 1) != 1) {
            throw MissingFieldException(listOf(descriptor.getElementName(0)), descriptor.serialName)
        }
        SkinKeyForegroundIconOverride(
            asset = asset,
            tint = tint,
            scalePercent = scalePercent,
            offsetXDp = offsetXDp,
            offsetYDp = offsetYDp,
        )
    }
    /**
     * The index advances in both branches of each line, so a skipped element never shifts the ones
     * after it; with the defaults left out, scalePercent 100 is omitted while offsetXDp 2.5 is
     * still written at index 3.
     */
    override fun serialize(encoder: Encoder, value: SkinKeyForegroundIconOverride) = encoder.encodeStructure(descriptor) {
        var index = 0
        encodeStringElement(descriptor, index++, value.asset)
        // The offsets are compared with Float.compare rather than !=, so -0f counts as non-default
        // and is written, as is NaN.
        if (shouldEncodeElementDefault(descriptor, index) || value.tint != null) encodeNullableSerializableElement(descriptor, index++, String.serializer(), value.tint) else index++
        if (shouldEncodeElementDefault(descriptor, index) || value.scalePercent != 100) encodeIntElement(descriptor, index++, value.scalePercent) else index++
        if (shouldEncodeElementDefault(descriptor, index) || java.lang.Float.compare(value.offsetXDp, 0f) != 0) encodeFloatElement(descriptor, index++, value.offsetXDp) else index++
        if (shouldEncodeElementDefault(descriptor, index) || java.lang.Float.compare(value.offsetYDp, 0f) != 0) encodeFloatElement(descriptor, index++, value.offsetYDp) else index++
    }
}
