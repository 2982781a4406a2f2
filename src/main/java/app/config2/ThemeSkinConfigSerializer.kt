/*
 * Converts ThemeSkinConfig to and from kotlinx.serialization formats through a seven-element
 * descriptor in which every element is optional. Decoding tracks each element read as bit n of
 * bitMask0, from 0x1 for id to 0x40 for resource. It passes the mask to the seen0 constructor,
 * which keeps defaults for unset bits. Encoding leaves out any empty string and a vipLevel of zero
 * unless the format requests defaults. Indices, bits and child serializer positions all follow the
 * descriptor's element order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.config2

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

object ThemeSkinConfigSerializer : GeneratedSerializer<ThemeSkinConfig> {
    /**
     * Element names become the keys in formats such as JSON; their order fixes the indices 0 to 6
     * used by both methods.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.ThemeSkinConfig", this, 7).apply {
        addElement("id", isOptional = true)
        addElement("name", isOptional = true)
        addElement("category", isOptional = true)
        addElement("description", isOptional = true)
        addElement("vipLevel", isOptional = true)
        addElement("imageUrl", isOptional = true)
        addElement("resource", isOptional = true)
    }

    /**
     * Only index 4, vipLevel, is an Int; the rest are strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer(), Int.serializer(), String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): ThemeSkinConfig {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var bitMask0 = 0

        var id: String = ""
        var name: String = ""
        var category: String = ""
        var description: String = ""
        var vipLevel: Int = 0
        var imageUrl: String = ""
        var resource: String = ""

        if (composite.decodeSequentially()) {
            id = composite.decodeStringElement(descriptor, 0)
            name = composite.decodeStringElement(descriptor, 1)
            category = composite.decodeStringElement(descriptor, 2)
            description = composite.decodeStringElement(descriptor, 3)
            vipLevel = composite.decodeIntElement(descriptor, 4)
            imageUrl = composite.decodeStringElement(descriptor, 5)
            resource = composite.decodeStringElement(descriptor, 6)
            // 0x7F sets the seven low bits, one per element.
            bitMask0 = 0x7F
        } else {
            var done = false
            while (!done) {
                // An input carrying only name and vipLevel ends with bitMask0 = 2 or 0x10 = 0x12,
                // so the other five fields take their defaults. An index outside 0 to 6 throws
                // UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        id = composite.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        name = composite.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        category = composite.decodeStringElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        description = composite.decodeStringElement(descriptor, 3)
                        bitMask0 = bitMask0 or 8
                    }
                    4 -> {
                        vipLevel = composite.decodeIntElement(descriptor, 4)
                        bitMask0 = bitMask0 or 0x10
                    }
                    5 -> {
                        imageUrl = composite.decodeStringElement(descriptor, 5)
                        bitMask0 = bitMask0 or 0x20
                    }
                    6 -> {
                        resource = composite.decodeStringElement(descriptor, 6)
                        bitMask0 = bitMask0 or 0x40
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // Arguments follow the seen0 constructor's own order, not the property order: imageUrl and
        // resource come before the mask, and vipLevel comes last. Reordering them would shift
        // values into the wrong fields.
        return ThemeSkinConfig(id, name, category, description, imageUrl, resource, bitMask0, vipLevel)
    }

    override fun serialize(encoder: Encoder, value: ThemeSkinConfig) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        // When defaults are not requested, empty strings are skipped here and in the checks below,
        // and decoding restores them, so such values round-trip.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.id != "") {
            composite.encodeStringElement(descriptor, 0, value.id)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.name != "") {
            composite.encodeStringElement(descriptor, 1, value.name)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.category != "") {
            composite.encodeStringElement(descriptor, 2, value.category)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.description != "") {
            composite.encodeStringElement(descriptor, 3, value.description)
        }
        // A vipLevel of 0 counts as the default and is left out on the same terms.
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.vipLevel != 0) {
            composite.encodeIntElement(descriptor, 4, value.vipLevel)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.imageUrl != "") {
            composite.encodeStringElement(descriptor, 5, value.imageUrl)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.resource != "") {
            composite.encodeStringElement(descriptor, 6, value.resource)
        }
        composite.endStructure(descriptor)
    }
}
