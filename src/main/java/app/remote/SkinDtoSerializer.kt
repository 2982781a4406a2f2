/*
 * Encodes and decodes SkinDto by hand against a nine-element class descriptor whose indices 0 to 8
 * follow the data class field order. Decoding starts every field at the same default as SkinDto.
 * It then either reads all elements in order, when the format allows sequential decoding, or loops
 * over whatever indices the format reports, so missing keys keep their defaults. Encoding writes a
 * field only when it differs from that default or when the format asks for defaults. Because of
 * this, the descriptor indices, the decode branches and the encode checks must change together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.remote

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element

object SkinDtoSerializer : KSerializer<SkinDto> {
    /**
     * The serial name is a fixed string that does not follow the Kotlin package, and every element
     * is marked optional, so input may omit any key.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.remote.SkinDto") {
        element<Long>("id", isOptional = true)
        element<String>("skinName", isOptional = true)
        element<String>("imageUrl", isOptional = true)
        element<String>("resource", isOptional = true)
        element<String>("resourceUrl", isOptional = true)
        element<Int>("vipLevel", isOptional = true)
        element<Int>("sortOrder", isOptional = true)
        element<Boolean>("enabled", isOptional = true)
        element<String?>("remark", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): SkinDto = decoder.decodeStructure(descriptor) {
        // These starting values must match the SkinDto defaults, because any element the input
        // omits keeps them; for example, JSON holding only {"id":5} yields id 5, enabled true and
        // remark null.
        var id = 0L
        var skinName = ""
        var imageUrl = ""
        var resource = ""
        var resourceUrl = ""
        var vipLevel = 0
        var sortOrder = 0
        var enabled = true
        var remark: String? = null
        if (decodeSequentially()) {
            // The format delivers every element in declaration order.
            id = decodeLongElement(descriptor, 0)
            skinName = decodeStringElement(descriptor, 1)
            imageUrl = decodeStringElement(descriptor, 2)
            resource = decodeStringElement(descriptor, 3)
            resourceUrl = decodeStringElement(descriptor, 4)
            vipLevel = decodeIntElement(descriptor, 5)
            sortOrder = decodeIntElement(descriptor, 6)
            enabled = decodeBooleanElement(descriptor, 7)
            remark = decodeNullableSerializableElement(descriptor, 8, String.serializer(), null)
        } else {
            // Indices are handled as they arrive, so keys may come in any order and a repeated key
            // overwrites the earlier value.
            loop@ while (true) {
                // decodeElementIndex returns -1 (DECODE_DONE) when the structure ends, which stops
                // the loop; any index outside 0..8 throws UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> id = decodeLongElement(descriptor, 0)
                    1 -> skinName = decodeStringElement(descriptor, 1)
                    2 -> imageUrl = decodeStringElement(descriptor, 2)
                    3 -> resource = decodeStringElement(descriptor, 3)
                    4 -> resourceUrl = decodeStringElement(descriptor, 4)
                    5 -> vipLevel = decodeIntElement(descriptor, 5)
                    6 -> sortOrder = decodeIntElement(descriptor, 6)
                    7 -> enabled = decodeBooleanElement(descriptor, 7)
                    8 -> remark = decodeNullableSerializableElement(descriptor, 8, String.serializer(), remark)
                    -1 -> break@loop
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The object is built only after decoding ends, so the constructor sees every value at
        // once.
        SkinDto(
            id = id,
            skinName = skinName,
            imageUrl = imageUrl,
            resource = resource,
            resourceUrl = resourceUrl,
            vipLevel = vipLevel,
            sortOrder = sortOrder,
            enabled = enabled,
            remark = remark
        )
    }

    override fun serialize(encoder: Encoder, value: SkinDto) {
        // Elements holding their default value are skipped unless the format asks for defaults.
        encoder.encodeStructure(descriptor) {
            // For example, a skin with id 0 and enabled true is written without id or enabled when
            // the format skips defaults, and decoding restores both.
            if (shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) {
                encodeLongElement(descriptor, 0, value.id)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.skinName != "") {
                encodeStringElement(descriptor, 1, value.skinName)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.imageUrl != "") {
                encodeStringElement(descriptor, 2, value.imageUrl)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.resource != "") {
                encodeStringElement(descriptor, 3, value.resource)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.resourceUrl != "") {
                encodeStringElement(descriptor, 4, value.resourceUrl)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.vipLevel != 0) {
                encodeIntElement(descriptor, 5, value.vipLevel)
            }
            if (shouldEncodeElementDefault(descriptor, 6) || value.sortOrder != 0) {
                encodeIntElement(descriptor, 6, value.sortOrder)
            }
            // enabled defaults to true, so only false forces this element out when defaults are
            // skipped.
            if (shouldEncodeElementDefault(descriptor, 7) || value.enabled != true) {
                encodeBooleanElement(descriptor, 7, value.enabled)
            }
            // A null remark is omitted when defaults are skipped; a non-null one is written
            // through the nullable String serializer.
            if (shouldEncodeElementDefault(descriptor, 8) || value.remark != null) {
                encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.remark)
            }
        }
    }
}
