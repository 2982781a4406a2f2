/*
 * Converts PhraseGroupViewDto to and from a structure with two optional elements, group and
 * phrases. The descriptor fixes their indices at 0 and 1, and deserialize, serialize and
 * childSerializers all rely on that order. The list serializer is taken from the DTO's own
 * serializers table. Missing elements fall back to null and an empty list. serialize leaves out
 * any value equal to its default unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object PhraseGroupViewDtoSerializer : GeneratedSerializer<PhraseGroupViewDto> {
    /**
     * The order of addElement calls sets the indices, so moving a name changes which branch
     * handles it in both directions.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.PhraseGroupViewDto", this, 2).also { serialClassDesc ->
        serialClassDesc.addElement("group", isOptional = true)
        serialClassDesc.addElement("phrases", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            CommonPhraseGroupDtoSerializer.nullable,
            PhraseGroupViewDto.serializers[1].value,
        )

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): PhraseGroupViewDto {
        val descriptor = descriptor
        var input = decoder.beginStructure(descriptor)
        var group: CommonPhraseGroupDto? = null
        var phrases: List<CommonPhraseItemDto>? = null
        // A format returns true here only if it will supply every element in index order, so both
        // elements are read without asking for indices.
        if (input.decodeSequentially()) {
            group = input.decodeNullableSerializableElement(descriptor, 0, CommonPhraseGroupDtoSerializer, null)
            phrases = input.decodeSerializableElement(descriptor, 1, PhraseGroupViewDto.serializers[1].value as KSerializer<List<CommonPhraseItemDto>>, null)
        } else {
            var z = true
            // Otherwise indices arrive in any order and may repeat. Each read passes the previous
            // value so a repeated key can merge into it, and any index other than 0 or 1 throws
            // UnknownFieldException.
            while (z) {
                val i = input.decodeElementIndex(descriptor)
                when (i) {
                    CompositeDecoder.DECODE_DONE -> z = false
                    0 -> group = input.decodeNullableSerializableElement(descriptor, 0, CommonPhraseGroupDtoSerializer, group)
                    1 -> phrases = input.decodeSerializableElement(descriptor, 1, PhraseGroupViewDto.serializers[1].value as KSerializer<List<CommonPhraseItemDto>>, phrases)
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        input.endStructure(descriptor)
        // An absent group stays null and an absent phrases key becomes an empty list, so the DTO
        // never receives a null list.
        return PhraseGroupViewDto(group, phrases ?: emptyList())
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: PhraseGroupViewDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // Null is the default for group, so it is written only when it is non-null or when the
        // format encodes defaults.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.group != null) {
            output.encodeNullableSerializableElement(descriptor, 0, CommonPhraseGroupDtoSerializer, value.group)
        }
        // The list is compared by content, so phrases = [] produces output without the key unless
        // defaults are encoded.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.phrases != emptyList<CommonPhraseItemDto>()) {
            output.encodeSerializableElement(descriptor, 1, PhraseGroupViewDto.serializers[1].value as KSerializer<List<CommonPhraseItemDto>>, value.phrases)
        }
        output.endStructure(descriptor)
    }
}
