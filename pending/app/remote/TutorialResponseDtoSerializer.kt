/*
 * Converts TutorialResponseDto to and from a kotlinx.serialization structure with two optional
 * elements: a nullable banner and a list of video groups. The descriptor fixes the element names
 * and the indices 0 and 1. deserialize, serialize and childSerializers all rely on that same
 * order. deserialize reads the elements either in a single sequential pass or through an index
 * loop, records which ones it saw in a bit mask, and fills in defaults for the rest. serialize
 * leaves out an element that equals its default unless the encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object TutorialResponseDtoSerializer : GeneratedSerializer<TutorialResponseDto> {
    /**
     * Both elements are marked optional, so input that lacks either one still decodes. Index 0 is
     * banner and index 1 is videoGroups, which matches the when branches in deserialize.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.TutorialResponseDto", this, 2).apply {
            addElement("banner", true)
            addElement("videoGroups", true)
        }

    /**
     * The order must match the descriptor indices. The banner serializer is wrapped in nullable
     * because element 0 may hold null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        TutorialBannerDto.serializer().nullable,
        TutorialResponseDto.childSerializers[1].value,
    )

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): TutorialResponseDto {
        val decoderDescriptor = descriptor
        var banner: TutorialBannerDto? = null
        // This stays null until element 1 is read, and the !! at the return is reached only when
        // mask bit 1 is set, which happens right after the assignment.
        var videoGroups: List<TutorialVideoGroupDto>? = null
        var decoderIndex = 0
        // Bit 0 records that banner was read and bit 1 records that videoGroups was read.
        var decoderMask = 0
        val decoderInput = decoder.beginStructure(decoderDescriptor)
        val decoderSerializers = TutorialResponseDto.childSerializers
        // When the decoder reports sequential decoding, every element arrives once in index order,
        // so the index loop is skipped.
        val shouldDecodeSequentially = decoderInput.decodeSequentially()

        if (shouldDecodeSequentially) {
            banner = decoderInput.decodeNullableSerializableElement(
                decoderDescriptor,
                0,
                TutorialBannerDto.serializer(),
                null,
            )
            videoGroups = decoderInput.decodeSerializableElement(
                decoderDescriptor,
                1,
                decoderSerializers[1].value as DeserializationStrategy<List<TutorialVideoGroupDto>>,
                null,
            )
            // 3 is binary 11, which marks both elements as read.
            decoderMask = 3
        } else {
            var keepDecoding = true
            while (keepDecoding) {
                // decodeElementIndex returns -1 (DECODE_DONE) once the structure has no more
                // elements, and that ends the loop.
                decoderIndex = decoderInput.decodeElementIndex(decoderDescriptor)
                when (decoderIndex) {
                    -1 -> {
                        keepDecoding = false
                    }

                    0 -> {
                        // The value read so far is passed as the previous value, so a repeated
                        // banner key reaches the decoder together with the earlier result.
                        banner = decoderInput.decodeNullableSerializableElement(
                            decoderDescriptor,
                            0,
                            TutorialBannerDto.serializer(),
                            banner,
                        )
                        decoderMask = decoderMask or 0x00000001
                    }

                    1 -> {
                        videoGroups = decoderInput.decodeSerializableElement(
                            decoderDescriptor,
                            1,
                            decoderSerializers[1].value as DeserializationStrategy<List<TutorialVideoGroupDto>>,
                            videoGroups,
                        )
                        decoderMask = decoderMask or 0x00000002
                    }

                    else -> throw UnknownFieldException(decoderIndex)
                }
            }
        }
        // endStructure is called only after all elements are consumed, on both paths.
        decoderInput.endStructure(decoderDescriptor)
        // A missing video group list falls back to its default, an empty list.
        return TutorialResponseDto(
            banner = banner,
            videoGroups = if ((decoderMask and 0x00000002) != 0) videoGroups!! else emptyList(),
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: TutorialResponseDto) {
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        val bannerSerializer = TutorialBannerDto.serializer()
        val serializers = TutorialResponseDto.childSerializers

        // For example, a null banner with a format that skips defaults writes nothing here. On
        // decoding, the missing element leaves banner at null, so the value round-trips.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.banner != null) {
            output.encodeNullableSerializableElement(descriptor, 0, bannerSerializer, value.banner)
        }
        // The check uses list equality, so any empty list is left out, and deserialize rebuilds it
        // as emptyList().
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.videoGroups != emptyList<TutorialVideoGroupDto>()) {
            output.encodeSerializableElement(
                descriptor,
                1,
                serializers[1].value as SerializationStrategy<List<TutorialVideoGroupDto>>,
                value.videoGroups,
            )
        }

        output.endStructure(descriptor)
    }
}
