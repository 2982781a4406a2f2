/*
 * Converts MessageResponseDto to and from a structured format with five optional elements: a Long
 * id and four strings. The descriptor fixes element indices 0 to 4. childSerializers must list
 * serializers in that same order, and deserialize and serialize address elements by those indices.
 * Decoding records which elements arrived in a bit mask that is handed to the DTO constructor.
 * Encoding skips any element still at its default unless the format asks for defaults.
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
object MessageResponseDtoSerializer : GeneratedSerializer<MessageResponseDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.MessageResponseDto", this, 5).apply {
            addElement("id", true)
            addElement("title", true)
            addElement("content", true)
            addElement("notifyTime", true)
            addElement("status", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            Long.serializer(),
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
        )
    }

    override fun deserialize(decoder: Decoder): MessageResponseDto {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        var id = 0L
        var title: String? = null
        var content: String? = null
        var notifyTime: String? = null
        var status: String? = null
        var bitMask = 0

        // Formats that report sequential decoding supply all elements in index order, so every bit
        // is set: 31 is 0b11111 for five elements.
        if (composite.decodeSequentially()) {
            id = composite.decodeLongElement(desc, 0)
            title = composite.decodeStringElement(desc, 1)
            content = composite.decodeStringElement(desc, 2)
            notifyTime = composite.decodeStringElement(desc, 3)
            status = composite.decodeStringElement(desc, 4)
            bitMask = 31
        } else {
            var flag = true
            while (flag) {
                // Otherwise the format names each element as it meets it, and -1 signals the end.
                // Each index ORs in bit 1 shl index, so with only id and status present the mask
                // is 1 or 16 = 17.
                when (val index = composite.decodeElementIndex(desc)) {
                    -1 -> flag = false
                    0 -> { id = composite.decodeLongElement(desc, 0); bitMask = bitMask or 1 }
                    1 -> { title = composite.decodeStringElement(desc, 1); bitMask = bitMask or 2 }
                    2 -> { content = composite.decodeStringElement(desc, 2); bitMask = bitMask or 4 }
                    3 -> { notifyTime = composite.decodeStringElement(desc, 3); bitMask = bitMask or 8 }
                    4 -> { status = composite.decodeStringElement(desc, 4); bitMask = bitMask or 16 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(desc)
        // Absent string fields reach the constructor as null with their bit clear. The arguments
        // put id after title and content, not in index order, so keep that order when editing.
        return MessageResponseDto(bitMask, title, content, id, notifyTime, status)
    }

    override fun serialize(encoder: Encoder, value: MessageResponseDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // An element is written when the format wants defaults encoded or when the value differs
        // from its default, 0L or the empty string. Under default settings an empty title is
        // therefore dropped from the output.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.id != 0L) {
            composite.encodeLongElement(desc, 0, value.id)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.title != "") {
            composite.encodeStringElement(desc, 1, value.title)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.content != "") {
            composite.encodeStringElement(desc, 2, value.content)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.notifyTime != "") {
            composite.encodeStringElement(desc, 3, value.notifyTime)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || value.status != "") {
            composite.encodeStringElement(desc, 4, value.status)
        }
        composite.endStructure(desc)
    }
}
