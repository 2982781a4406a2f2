/*
 * A kotlinx.serialization serializer for OneClickLoginRequestDto, encoded as a structure with two
 * required string fields: token at index 0 and accessToken at index 1. deserialize reads the
 * fields either in order or by element index and throws MissingFieldException if either one never
 * appears. serialize always writes both fields. The descriptor's element order, childSerializers
 * and the indices used in both methods must stay aligned.
 */
package app.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object OneClickLoginRequestDtoSerializer : GeneratedSerializer<OneClickLoginRequestDto> {
    /**
     * The serial name is reported in MissingFieldException messages. Neither element is optional,
     * so a decoder must supply both.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.valmetia.newime.core.data.remote.OneClickLoginRequestDto"
    ) {
        element<String>("token", isOptional = false)
        element<String>("accessToken", isOptional = false)
    }

    /**
     * The order must match the descriptor indices: index 0 is token and index 1 is accessToken.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer()
    )

    override fun deserialize(decoder: Decoder): OneClickLoginRequestDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var token: String? = null
        var accessToken: String? = null
        // Formats that guarantee complete, in-order input let both fields be read directly,
        // without asking for element indices.
        if (input.decodeSequentially()) {
            token = input.decodeStringElement(descriptor, 0)
            accessToken = input.decodeStringElement(descriptor, 1)
        } else {
            var complete = true
            while (complete) {
                // An index other than 0, 1 or DECODE_DONE is rejected. A repeated field simply
                // overwrites the value read earlier.
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> complete = false
                    0 -> {
                        token = input.decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        accessToken = input.decodeStringElement(descriptor, 1)
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        // The structure is closed before the presence checks, so the input is fully consumed even
        // when a field turns out to be absent.
        input.endStructure(descriptor)
        // A field that is still null was never seen in the input, which is a missing-field error
        // rather than an empty string.
        return OneClickLoginRequestDto(
            token = token ?: throw MissingFieldException("token", descriptor.serialName),
            accessToken = accessToken
                ?: throw MissingFieldException("accessToken", descriptor.serialName),
        )
    }

    /**
     * Both fields are written every time, with no default skipping, because neither has a default.
     */
    override fun serialize(encoder: Encoder, value: OneClickLoginRequestDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.token)
        output.encodeStringElement(descriptor, 1, value.accessToken)
        output.endStructure(descriptor)
    }
}
