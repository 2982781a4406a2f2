/*
 * Serializer for VoiceOptionResponseDto with four optional elements: voiceName, voiceCode and
 * extension as strings, then sortOrder as an Int. Decoding accepts any subset of keys and fills
 * the gaps with empty strings or zero. Encoding skips any field equal to that same default unless
 * the format asks for defaults to be written. The element order in the descriptor fixes indices 0
 * to 3, which both directions share, so any reordering must be applied to the descriptor,
 * childSerializers and both methods together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object VoiceOptionResponseDtoSerializer : GeneratedSerializer<VoiceOptionResponseDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.VoiceOptionResponseDto", this, 4).apply {
            addElement("voiceName", true)
            addElement("voiceCode", true)
            addElement("extension", true)
            addElement("sortOrder", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        Int.serializer(),
    )

    override fun deserialize(decoder: Decoder): VoiceOptionResponseDto {
        val descriptor = descriptor
        val structuredDecoder = decoder.beginStructure(descriptor)
        var voiceName: String? = null
        var voiceCode: String? = null
        var extension: String? = null
        // sortOrder starts at its default of 0, because a non-null Int has no null value to mean
        // "not read".
        var sortOrder = 0
        // In sequential mode the decoder reads all four elements in index order without looking up
        // keys.
        if (structuredDecoder.decodeSequentially()) {
            voiceName = structuredDecoder.decodeStringElement(descriptor, 0)
            voiceCode = structuredDecoder.decodeStringElement(descriptor, 1)
            extension = structuredDecoder.decodeStringElement(descriptor, 2)
            sortOrder = structuredDecoder.decodeIntElement(descriptor, 3)
        } else {
            var decoding = true
            while (decoding) {
                // An unknown index throws, and a key given twice keeps the later value.
                when (val index = structuredDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> voiceName = structuredDecoder.decodeStringElement(descriptor, 0)
                    1 -> voiceCode = structuredDecoder.decodeStringElement(descriptor, 1)
                    2 -> extension = structuredDecoder.decodeStringElement(descriptor, 2)
                    3 -> sortOrder = structuredDecoder.decodeIntElement(descriptor, 3)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        structuredDecoder.endStructure(descriptor)
        // Example: input with only voiceCode "a" decodes to an empty voiceName, voiceCode "a", an
        // empty extension and sortOrder 0.
        return VoiceOptionResponseDto(
            voiceName = voiceName ?: "",
            voiceCode = voiceCode ?: "",
            extension = extension ?: "",
            sortOrder = sortOrder,
        )
    }

    override fun serialize(encoder: Encoder, value: VoiceOptionResponseDto) {
        val descriptor = descriptor
        val structuredEncoder = encoder.beginStructure(descriptor)
        // If the format does not request defaults, a value equal to its default is left out. For
        // example, sortOrder 0 is not written and decodes back to 0 from the starting value in
        // deserialize, so each round trip keeps its values.
        val shouldEncodeElementDefault = structuredEncoder.shouldEncodeElementDefault(descriptor, 0)
        if (shouldEncodeElementDefault || value.voiceName != "") {
            structuredEncoder.encodeStringElement(descriptor, 0, value.voiceName)
        }
        val shouldEncodeElementDefault1 = structuredEncoder.shouldEncodeElementDefault(descriptor, 1)
        if (shouldEncodeElementDefault1 || value.voiceCode != "") {
            structuredEncoder.encodeStringElement(descriptor, 1, value.voiceCode)
        }
        val shouldEncodeElementDefault2 = structuredEncoder.shouldEncodeElementDefault(descriptor, 2)
        if (shouldEncodeElementDefault2 || value.extension != "") {
            structuredEncoder.encodeStringElement(descriptor, 2, value.extension)
        }
        val shouldEncodeElementDefault3 = structuredEncoder.shouldEncodeElementDefault(descriptor, 3)
        if (shouldEncodeElementDefault3 || value.sortOrder != 0) {
            structuredEncoder.encodeIntElement(descriptor, 3, value.sortOrder)
        }
        structuredEncoder.endStructure(descriptor)
    }
}
