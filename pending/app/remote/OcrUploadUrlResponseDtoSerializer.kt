/*
 * Converts OcrUploadUrlResponseDto to and from a structured format with four optional elements:
 * three strings and a map of header names to values. Strings use the built-in String serializer.
 * The map serializer is read lazily from the DTO's `$childSerializers` array at position 2, the
 * same slot that childSerializers, deserialize and serialize use. Decoding tracks present elements
 * in a bit mask passed to the constructor together with the raw, possibly null, fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.builtins.serializer

@OptIn(InternalSerializationApi::class)
object OcrUploadUrlResponseDtoSerializer : GeneratedSerializer<OcrUploadUrlResponseDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.OcrUploadUrlResponseDto", this, 4).apply {
            addElement("uploadUrl", true)
            addElement("imageUrl", true)
            addElement("uploadHeaders", true)
            addElement("expiresAt", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index 2 of the shared array holds a lazy map serializer that `.value` resolves. The
        // other slots of that array are not read here.
        val typeArgs = OcrUploadUrlResponseDto.`$childSerializers`
        val stringSerializer = String.serializer()
        return arrayOf(stringSerializer, stringSerializer, typeArgs[2].value, stringSerializer)
    }

    override fun deserialize(decoder: Decoder): OcrUploadUrlResponseDto {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        val typeArgs = OcrUploadUrlResponseDto.`$childSerializers`
        var bitMask = 0
        var uploadUrl: String? = null
        var imageUrl: String? = null
        var uploadHeaders: Map<String, String>? = null
        var expiresAt: String? = null

        if (composite.decodeSequentially()) {
            uploadUrl = composite.decodeStringElement(desc, 0)
            imageUrl = composite.decodeStringElement(desc, 1)
            uploadHeaders = composite.decodeSerializableElement(desc, 2, typeArgs[2].value as KSerializer<Map<String, String>>, null)
            expiresAt = composite.decodeStringElement(desc, 3)
            // All four elements arrive in order on the sequential path, so the mask is 0b1111 =
            // 15.
            bitMask = 15
        } else {
            var flag = true
            while (flag) {
                // Each decoded index sets bit 1 shl index, so when only uploadUrl and expiresAt
                // come in, the mask is 1 or 8 = 9. An unknown index throws UnknownFieldException.
                when (val index = composite.decodeElementIndex(desc)) {
                    -1 -> flag = false
                    0 -> { uploadUrl = composite.decodeStringElement(desc, 0); bitMask = bitMask or 1 }
                    1 -> { imageUrl = composite.decodeStringElement(desc, 1); bitMask = bitMask or 2 }
                    // The earlier uploadHeaders value is passed as the previous value, so the map
                    // serializer can build on it if the element appears more than once.
                    2 -> { uploadHeaders = composite.decodeSerializableElement(desc, 2, typeArgs[2].value as KSerializer<Map<String, String>>, uploadHeaders); bitMask = bitMask or 4 }
                    3 -> { expiresAt = composite.decodeStringElement(desc, 3); bitMask = bitMask or 8 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(desc)
        return OcrUploadUrlResponseDto(bitMask, uploadUrl, imageUrl, uploadHeaders, expiresAt)
    }

    override fun serialize(encoder: Encoder, value: OcrUploadUrlResponseDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        val typeArgs = OcrUploadUrlResponseDto.`$childSerializers`
        // Empty URL and expiry strings count as defaults and are omitted under default format
        // settings.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.uploadUrl != "") {
            composite.encodeStringElement(desc, 0, value.uploadUrl)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.imageUrl != "") {
            composite.encodeStringElement(desc, 1, value.imageUrl)
        }
        // Header maps compare by content, so any empty map counts as the default and is left out
        // unless the format encodes defaults. A single entry is enough for the map to be written.
        if (composite.shouldEncodeElementDefault(desc, 2) || value.uploadHeaders != emptyMap<String, String>()) {
            composite.encodeSerializableElement(desc, 2, typeArgs[2].value as KSerializer<Map<String, String>>, value.uploadHeaders)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.expiresAt != "") {
            composite.encodeStringElement(desc, 3, value.expiresAt)
        }
        composite.endStructure(desc)
    }
}
