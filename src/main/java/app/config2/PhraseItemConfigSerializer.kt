/*
 * Converts PhraseItemConfig to and from kotlinx.serialization formats using a two-element
 * descriptor in which id is optional and nullable and text is required. Decoding collects the
 * values and a seen mask and leaves the missing-field check to the seen0 constructor. Encoding
 * always writes text, and writes id only when it is non-null or defaults are requested.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object PhraseItemConfigSerializer : GeneratedSerializer<PhraseItemConfig> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.PhraseItemConfig", this, 2).apply {
        addElement("id", isOptional = true)
        addElement("text", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Long.serializer().nullable, String.serializer())

    override fun deserialize(decoder: Decoder): PhraseItemConfig {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var bitMask0 = 0

        var id: Long? = null
        // This placeholder never reaches a result on its own: if text is not decoded, bit 0x2
        // stays clear and the constructor throws.
        var text: String = ""

        if (composite.decodeSequentially()) {
            // The nullable variant accepts an explicit null for id.
            id = composite.decodeNullableSerializableElement(descriptor, 0, Long.serializer(), null)
            text = composite.decodeStringElement(descriptor, 1)
            // 0x3 marks both id (0x1) and text (0x2) as seen.
            bitMask0 = 0x3
        } else {
            var done = false
            while (!done) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        id = composite.decodeNullableSerializableElement(descriptor, 0, Long.serializer(), id)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        text = composite.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // For input holding only id = 7 the mask is 1, so this call throws a missing-field
        // exception instead of returning an empty text.
        return PhraseItemConfig(bitMask0, id, text)
    }

    override fun serialize(encoder: Encoder, value: PhraseItemConfig) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.id != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, Long.serializer(), value.id)
        }
        // text has no default, so it is written unconditionally.
        composite.encodeStringElement(descriptor, 1, value.text)
        composite.endStructure(descriptor)
    }
}
