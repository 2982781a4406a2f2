/*
 * Converts EmojiTabsConfig, a one-element structure holding a list of tabs, to and from
 * kotlinx.serialization formats. Decoding records with bit 0x1 whether tabs appeared, and the
 * seen0 constructor falls back to an empty list otherwise. Encoding leaves out an empty list
 * unless the format asks for defaults. The list serializer comes from the companion's lazy array,
 * so it is built on first use.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object EmojiTabsConfigSerializer : GeneratedSerializer<EmojiTabsConfig> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.EmojiTabsConfig", this, 1).apply {
        addElement("tabs", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(EmojiTabsConfig.lazyChildSerializers[0].value)

    override fun deserialize(decoder: Decoder): EmojiTabsConfig {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var bitMask0 = 0

        var tabs: List<EmojiTabConfig> = emptyList()

        if (composite.decodeSequentially()) {
            // No earlier value exists on the sequential path, so null is passed as the previous
            // value.
            tabs = composite.decodeSerializableElement(descriptor, 0, EmojiTabsConfig.lazyChildSerializers[0].value, null)
            bitMask0 = 0x1
        } else {
            var done = false
            while (!done) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        // The current tabs are passed as the previous value, which a format may
                        // use to merge a repeated key instead of replacing it.
                        tabs = composite.decodeSerializableElement(descriptor, 0, EmojiTabsConfig.lazyChildSerializers[0].value, tabs)
                        bitMask0 = bitMask0 or 1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        return EmojiTabsConfig(bitMask0, tabs)
    }

    override fun serialize(encoder: Encoder, value: EmojiTabsConfig) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        // Compares with an empty list by content, so any empty list counts as the default and is
        // skipped when defaults are not requested.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.tabs != emptyList<Any>()) {
            composite.encodeSerializableElement(descriptor, 0, EmojiTabsConfig.lazyChildSerializers[0].value, value.tabs)
        }
        composite.endStructure(descriptor)
    }
}
