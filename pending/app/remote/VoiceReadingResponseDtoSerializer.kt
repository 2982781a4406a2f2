/*
 * Converts VoiceReadingResponseDto to and from a structure with three optional elements:
 * serviceType, authorization and voices. Their indices are 0, 1 and 2, in the order the descriptor
 * adds them. deserialize and serialize both use these indices, and childSerializers lists the
 * matching serializers in that order. Absent elements are filled with defaults: an empty string,
 * an empty JsonObject and an empty list. serialize skips any value equal to its default unless the
 * format asks for defaults, so a round trip keeps the same DTO.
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
import kotlinx.serialization.json.JsonObject

@OptIn(InternalSerializationApi::class)
object VoiceReadingResponseDtoSerializer : GeneratedSerializer<VoiceReadingResponseDto> {
    /**
     * Indices come from the order of the addElement calls, so reordering them changes how both
     * methods map fields.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.VoiceReadingResponseDto", this, 3).also { serialClassDesc ->
            serialClassDesc.addElement("serviceType", isOptional = true)
            serialClassDesc.addElement("authorization", isOptional = true)
            serialClassDesc.addElement("voices", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            JsonObject.serializer(),
            VoiceReadingResponseDto.serializers[2].value,
        )

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): VoiceReadingResponseDto {
        val descriptor = descriptor
        var input = decoder.beginStructure(descriptor)
        // serviceType starts at its default, so an input without that key keeps it as the empty
        // string.
        var serviceType = ""
        var authorization: JsonObject? = null
        var voices: List<VoiceReadingVoiceDto>? = null
        // The format takes this path only if it guarantees all three elements in index order. Null
        // is passed as the previous value because nothing has been read yet.
        if (input.decodeSequentially()) {
            serviceType = input.decodeStringElement(descriptor, 0)
            authorization = input.decodeSerializableElement(descriptor, 1, JsonObject.serializer(), null)
            voices = input.decodeSerializableElement(descriptor, 2, VoiceReadingResponseDto.serializers[2].value as KSerializer<List<VoiceReadingVoiceDto>>, null)
        } else {
            var z = true
            while (z) {
                val i = input.decodeElementIndex(descriptor)
                when (i) {
                    CompositeDecoder.DECODE_DONE -> z = false
                    // A string element has no previous value to merge with, so a repeated key
                    // simply overwrites it.
                    0 -> serviceType = input.decodeStringElement(descriptor, 0)
                    // The previous authorization is passed in so a repeated key can merge into it.
                    // Any index outside 0 to 2 reaches the else branch and throws
                    // UnknownFieldException.
                    1 -> authorization = input.decodeSerializableElement(descriptor, 1, JsonObject.serializer(), authorization)
                    2 -> voices = input.decodeSerializableElement(descriptor, 2, VoiceReadingResponseDto.serializers[2].value as KSerializer<List<VoiceReadingVoiceDto>>, voices)
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        input.endStructure(descriptor)
        // Nulls become defaults here, so the input {"serviceType":"x"} yields serviceType "x", an
        // empty authorization object and an empty voices list.
        return VoiceReadingResponseDto(serviceType, authorization ?: JsonObject(emptyMap()), voices ?: emptyList())
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: VoiceReadingResponseDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // serviceType is written only when it is non-empty or when the format encodes defaults.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.serviceType != "") {
            output.encodeStringElement(descriptor, 0, value.serviceType)
        }
        // JsonObject compares by content, so an authorization object with no entries counts as the
        // default and is left out.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.authorization != JsonObject(emptyMap())) {
            output.encodeSerializableElement(descriptor, 1, JsonObject.serializer(), value.authorization)
        }
        // An empty voices list is skipped in the same way, which matches the empty-list fallback
        // in deserialize.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.voices != emptyList<VoiceReadingVoiceDto>()) {
            output.encodeSerializableElement(descriptor, 2, VoiceReadingResponseDto.serializers[2].value as KSerializer<List<VoiceReadingVoiceDto>>, value.voices)
        }
        output.endStructure(descriptor)
    }
}
