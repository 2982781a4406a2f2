/*
 * A kotlinx.serialization serializer for TutorialBannerDto with six optional fields: id, title, a
 * nullable description, imageUrl, jumpUrl and enabled. deserialize starts from fixed defaults and
 * overwrites whichever fields the input supplies, reading them either in order or by element
 * index. serialize skips any field still equal to its default unless shouldEncodeElementDefault
 * asks for it. The defaults in deserialize and the comparisons in serialize must agree; otherwise
 * a skipped value would come back different on read.
 */
package app.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object TutorialBannerDtoSerializer : GeneratedSerializer<TutorialBannerDto> {
    /**
     * Every element is marked optional, so decoders accept input that lacks any of them.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.valmetia.newime.core.data.remote.TutorialBannerDto"
    ) {
        element<Long>("id", isOptional = true)
        element<String>("title", isOptional = true)
        // Only description is nullable. Its child serializer at index 2 is therefore the nullable
        // String serializer.
        element<String?>("description", isOptional = true)
        element<String>("imageUrl", isOptional = true)
        element<String>("jumpUrl", isOptional = true)
        element<Boolean>("enabled", isOptional = true)
    }

    /**
     * The order must match the descriptor indices 0 through 5.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        String.serializer(),
        String.serializer().nullable,
        String.serializer(),
        String.serializer(),
        Boolean.serializer()
    )

    override fun deserialize(decoder: Decoder): TutorialBannerDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Every field is optional; missing ones keep these defaults.
        var id = 0L
        var title = ""
        var description: String? = null
        var imageUrl = ""
        var jumpUrl = ""
        // Unlike the other fields, enabled defaults to true, so input without the flag decodes as
        // enabled.
        var enabled = true
        // The sequential path reads all six fields in order and never uses the defaults above.
        if (input.decodeSequentially()) {
            id = input.decodeLongElement(descriptor, 0)
            title = input.decodeStringElement(descriptor, 1)
            // There is no earlier value on this path, so null is passed as the previous
            // description.
            description = input.decodeNullableSerializableElement(
                descriptor, 2, String.serializer(), null
            )
            imageUrl = input.decodeStringElement(descriptor, 3)
            jumpUrl = input.decodeStringElement(descriptor, 4)
            enabled = input.decodeBooleanElement(descriptor, 5)
        } else {
            var index: Int
            var complete = true
            while (complete) {
                // An unknown index throws. A repeated index overwrites the field read earlier.
                index = input.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> complete = false
                    0 -> {
                        id = input.decodeLongElement(descriptor, 0)
                    }
                    1 -> {
                        title = input.decodeStringElement(descriptor, 1)
                    }
                    2 -> {
                        // The current description is passed as the previous value for the decoder
                        // to use if the field appears more than once.
                        description = input.decodeNullableSerializableElement(
                            descriptor, 2, String.serializer(), description
                        )
                    }
                    3 -> {
                        imageUrl = input.decodeStringElement(descriptor, 3)
                    }
                    4 -> {
                        jumpUrl = input.decodeStringElement(descriptor, 4)
                    }
                    5 -> {
                        enabled = input.decodeBooleanElement(descriptor, 5)
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        // The structure is closed before the DTO is built, so all input is consumed first.
        input.endStructure(descriptor)
        return TutorialBannerDto(
            id = id,
            title = title,
            description = description,
            imageUrl = imageUrl,
            jumpUrl = jumpUrl,
            enabled = enabled,
        )
    }

    /**
     * Each field is written only if it differs from the default used in deserialize, or if the
     * format asks for defaults.
     */
    override fun serialize(encoder: Encoder, value: TutorialBannerDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // For example, id 0 is skipped by default, while id 5 is always written.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) {
            output.encodeLongElement(descriptor, 0, value.id)
        }
        if (
            output.shouldEncodeElementDefault(
                descriptor,
                1
            ) || value.title != ""
        ) {
            output.encodeStringElement(descriptor, 1, value.title)
        }
        // A null description is skipped by default. A non-null one goes through the nullable
        // String serializer.
        if (
            output.shouldEncodeElementDefault(
                descriptor,
                2
            ) || value.description != null
        ) {
            output.encodeNullableSerializableElement(
                descriptor,
                2,
                String.serializer(),
                value.description
            )
        }
        if (
            output.shouldEncodeElementDefault(
                descriptor,
                3
            ) || value.imageUrl != ""
        ) {
            output.encodeStringElement(descriptor, 3, value.imageUrl)
        }
        if (
            output.shouldEncodeElementDefault(
                descriptor,
                4
            ) || value.jumpUrl != ""
        ) {
            output.encodeStringElement(descriptor, 4, value.jumpUrl)
        }
        // Because the default is true, enabled is written only when it is false or when defaults
        // are requested.
        if (
            output.shouldEncodeElementDefault(
                descriptor,
                5
            ) || value.enabled != true
        ) {
            output.encodeBooleanElement(descriptor, 5, value.enabled)
        }
        // Omitted fields leave no trace in the output, so readers rely on the same defaults to
        // rebuild them.
        output.endStructure(descriptor)
    }
}
