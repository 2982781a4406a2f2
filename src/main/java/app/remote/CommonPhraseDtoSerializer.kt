/*
 * Converts CommonPhraseDto to and from a structure with five optional elements: id, groupId,
 * phraseText, sortOrder and enabled. deserialize decodes each primitive with the typed element
 * calls and tracks the elements it saw in a bit mask. A missing element falls back to its default:
 * 0 for the numbers, an empty string for the text and true for enabled. serialize writes an
 * element only when its value differs from that default or the encoder asks for defaults, so an
 * omitted element decodes back to the same value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object CommonPhraseDtoSerializer : GeneratedSerializer<CommonPhraseDto> {
    /**
     * The indices 0 to 4 set here are the ones used in every decode and encode call below.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.CommonPhraseDto", this, 5).apply {
            addElement("id", true)
            addElement("groupId", true)
            addElement("phraseText", true)
            addElement("sortOrder", true)
            addElement("enabled", true)
        }

    /**
     * The serializers are listed in descriptor order: two Longs, a String, an Int and a Boolean.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        Long.serializer(),
        String.serializer(),
        Int.serializer(),
        Boolean.serializer(),
    )

    override fun deserialize(decoder: Decoder): CommonPhraseDto {
        val decoderDescriptor = descriptor
        var phraseText: String? = null
        // These zeros are the defaults for id, groupId and sortOrder, so they are returned
        // unchanged when those elements are absent.
        var id = 0L
        var groupId = 0L
        var sortOrder = 0
        // This false is never returned for a missing element, because the return substitutes true
        // when mask bit 4 is clear.
        var enabled = false
        val decoderInput = decoder.beginStructure(decoderDescriptor)
        val shouldDecodeSequentially = decoderInput.decodeSequentially()
        var decoderIndex = 0
        // Bit n is set when element n has been read, from bit 0 for id up to bit 4 for enabled.
        var decoderMask = 0

        if (shouldDecodeSequentially) {
            id = decoderInput.decodeLongElement(decoderDescriptor, 0)
            groupId = decoderInput.decodeLongElement(decoderDescriptor, 1)
            phraseText = decoderInput.decodeStringElement(decoderDescriptor, 2)
            sortOrder = decoderInput.decodeIntElement(decoderDescriptor, 3)
            enabled = decoderInput.decodeBooleanElement(decoderDescriptor, 4)
            // 31 is binary 11111, which marks all five elements as read.
            decoderMask = 31
        } else {
            var keepDecoding = true
            while (keepDecoding) {
                // -1 ends the loop. Any index outside 0 to 4 raises UnknownFieldException.
                decoderIndex = decoderInput.decodeElementIndex(decoderDescriptor)
                when (decoderIndex) {
                    -1 -> {
                        keepDecoding = false
                    }

                    0 -> {
                        id = decoderInput.decodeLongElement(decoderDescriptor, 0)
                        decoderMask = decoderMask or 0x00000001
                    }

                    1 -> {
                        groupId = decoderInput.decodeLongElement(decoderDescriptor, 1)
                        decoderMask = decoderMask or 0x00000002
                    }

                    2 -> {
                        phraseText = decoderInput.decodeStringElement(decoderDescriptor, 2)
                        decoderMask = decoderMask or 0x00000004
                    }

                    3 -> {
                        sortOrder = decoderInput.decodeIntElement(decoderDescriptor, 3)
                        decoderMask = decoderMask or 0x00000008
                    }

                    4 -> {
                        enabled = decoderInput.decodeBooleanElement(decoderDescriptor, 4)
                        decoderMask = decoderMask or 0x00000010
                    }

                    else -> throw UnknownFieldException(decoderIndex)
                }
            }
        }
        // The defaults are applied only after the structure is closed, using the mask that was
        // filled in above.
        decoderInput.endStructure(decoderDescriptor)
        // Elements missing from the input keep their default values.
        return CommonPhraseDto(
            id = id,
            groupId = groupId,
            phraseText = if ((decoderMask and 0x00000004) != 0) phraseText!! else "",
            sortOrder = sortOrder,
            enabled = if ((decoderMask and 0x00000010) != 0) enabled else true,
        )
    }

    override fun serialize(encoder: Encoder, value: CommonPhraseDto) {
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)

        // The numeric checks mirror the defaults used in deserialize. For example, id 0 is not
        // written, and it decodes back to 0.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) {
            output.encodeLongElement(descriptor, 0, value.id)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.groupId != 0L) {
            output.encodeLongElement(descriptor, 1, value.groupId)
        }
        // An empty phraseText is left out, and the return in deserialize turns the missing element
        // back into an empty string.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.phraseText != "") {
            output.encodeStringElement(descriptor, 2, value.phraseText)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.sortOrder != 0) {
            output.encodeIntElement(descriptor, 3, value.sortOrder)
        }
        // Because the default is true, enabled is written only when it is false. For example, a
        // value with enabled true and sortOrder 0 writes neither element.
        if (output.shouldEncodeElementDefault(descriptor, 4) || !value.enabled) {
            output.encodeBooleanElement(descriptor, 4, value.enabled)
        }

        output.endStructure(descriptor)
    }
}
