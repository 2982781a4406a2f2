/*
 * Serializes and deserializes TutorialVideoGroupViewDto as a structure with two optional elements:
 * index 0 is the nullable group and index 1 is the videos list. The videos serializer is read from
 * TutorialVideoGroupViewDto.serializers[1] instead of being built here. Deserialization records
 * which elements appeared in a bitmask and passes it to the constructor. Serialization leaves out
 * elements that hold their default value unless the format asks for defaults to be encoded.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object TutorialVideoGroupDtoSerializer :
    GeneratedSerializer<TutorialVideoGroupViewDto> {
    /**
     * Element indices here must line up with childSerializers and with the indices used in
     * deserialize and serialize; reordering any one of them breaks the mapping.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "com.valmetia.newime.core.data.remote.TutorialVideoGroupViewDto",
        generatedSerializer = this,
        elementsCount = 2
    ).apply {
        addElement("group", isOptional = true)
        addElement("videos", isOptional = true)
    }

    /**
     * Same order as the descriptor; group is wrapped in nullable because its element may be null.
     */
    override fun childSerializers(): Array<out KSerializer<*>> {
        return arrayOf(
            TutorialVideoGroupDto.serializer().nullable,
            TutorialVideoGroupViewDto.serializers[1].value
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): TutorialVideoGroupViewDto {
        // Bit 1 marks group and bit 2 marks videos, so input holding only videos yields a mask of
        // 2.
        var seenMask: Int
        val composite = decoder.beginStructure(descriptor)
        val serializers = TutorialVideoGroupViewDto.serializers
        var group: TutorialVideoGroupDto? = null
        var videos: List<Any>? = null
        // In sequential mode the decoder supplies every element in index order, so both are read
        // directly and the mask is 3.
        if (composite.decodeSequentially()) {
            group = composite.decodeNullableSerializableElement(
                descriptor,
                0,
                TutorialVideoGroupDto.serializer(),
                null
            )
            videos = composite.decodeSerializableElement(
                descriptor,
                1,
                serializers[1].value as KSerializer<List<Any>>,
                null
            )
            seenMask = 3
        } else {
            seenMask = 0
            var reading = true
            while (reading) {
                // The decoder returns -1 when the structure ends; any index other than 0 or 1 is
                // rejected.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    0 -> {
                        // The value read so far is passed as the previous value, so a repeated key
                        // is decoded against it.
                        group = composite.decodeNullableSerializableElement(
                            descriptor,
                            0,
                            TutorialVideoGroupDto.serializer(),
                            group
                        )
                        seenMask = seenMask or 1
                    }

                    1 -> {
                        videos = composite.decodeSerializableElement(
                            descriptor,
                            1,
                            serializers[1].value as KSerializer<List<Any>>,
                            videos
                        )
                        seenMask = seenMask or 2
                    }

                    -1 -> {
                        reading = false
                    }

                    else -> {
                        throw UnknownFieldException(index)
                    }
                }
            }
        }
        // Must follow the last element read, so the decoder can finish the structure.
        composite.endStructure(descriptor)
        // The mask tells the constructor which fields were present, so missing ones take their defaults
        return TutorialVideoGroupViewDto(
            seenMask,
            group,
            videos
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(
        encoder: Encoder,
        value: TutorialVideoGroupViewDto
    ) {
        val composite = encoder.beginStructure(descriptor)
        // A null group is skipped unless the format encodes defaults.
        if (composite.shouldEncodeElementDefault(descriptor, 0) ||
            value.group != null
        ) {
            composite.encodeNullableSerializableElement(
                descriptor,
                0,
                TutorialVideoGroupDto.serializer(),
                value.group
            )
        }
        // An empty list counts as the default, so videos equal to emptyList() are omitted; a
        // one-item list is always written.
        if (composite.shouldEncodeElementDefault(descriptor, 1) ||
            value.videos != emptyList<Any>()
        ) {
            composite.encodeSerializableElement(
                descriptor,
                1,
                TutorialVideoGroupViewDto.serializers[1].value as KSerializer<Any?>,
                value.videos
            )
        }
        composite.endStructure(descriptor)
    }
}
