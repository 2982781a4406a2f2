/*
 * Converts RefreshTokenRequestDto to and from a structure with a single required element,
 * refreshToken. deserialize reads the string either sequentially or through an index loop and sets
 * mask bit 0 when it does. After the structure is closed, a clear bit raises a missing-field error
 * instead of building the object. serialize always writes the token, with no default check.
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object RefreshTokenRequestDtoSerializer : GeneratedSerializer<RefreshTokenRequestDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.RefreshTokenRequestDto", this, 1).apply {
            // false marks the element as required, which matches the check after decoding.
            addElement("refreshToken", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

    override fun deserialize(decoder: Decoder): RefreshTokenRequestDto {
        val decoderDescriptor = descriptor
        var refreshToken: String? = null
        var decoderMask = 0
        val decoderInput = decoder.beginStructure(decoderDescriptor)
        val shouldDecodeSequentially = decoderInput.decodeSequentially()
        var decoderIndex = 0

        if (shouldDecodeSequentially) {
            refreshToken = decoderInput.decodeStringElement(decoderDescriptor, 0)
            // In sequential mode the single element is always read, so bit 0 is set directly.
            decoderMask = 1
        } else {
            var keepDecoding = true
            while (keepDecoding) {
                // -1 ends the loop. Any index other than 0 raises UnknownFieldException.
                decoderIndex = decoderInput.decodeElementIndex(decoderDescriptor)
                when (decoderIndex) {
                    -1 -> {
                        keepDecoding = false
                    }

                    0 -> {
                        refreshToken = decoderInput.decodeStringElement(decoderDescriptor, 0)
                        decoderMask = decoderMask or 0x00000001
                    }

                    else -> throw UnknownFieldException(decoderIndex)
                }
            }
        }
        decoderInput.endStructure(decoderDescriptor)
        // The refresh token is a required element.
        if ((decoderMask and 0x00000001) != 0x00000001) {
            // The mask and the required mask are passed so that the exception can name the element
            // that is missing from the descriptor.
            throwMissingFieldException(decoderMask, 0x00000001, decoderDescriptor)
        }
        return RefreshTokenRequestDto(
            refreshToken = refreshToken!!,
        )
    }

    override fun serialize(encoder: Encoder, value: RefreshTokenRequestDto) {
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)

        // The element has no default, so it is written unconditionally.
        output.encodeStringElement(descriptor, 0, value.refreshToken)

        output.endStructure(descriptor)
    }
}
