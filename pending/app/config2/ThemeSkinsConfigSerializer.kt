/*
 * Converts ThemeSkinsConfig to and from kotlinx.serialization formats as a structure with one
 * optional element, themes, which is a list of ThemeSkinEntry. The element's serializer comes from
 * ThemeSkinsConfig.childSerializers at index 0, and childSerializers, deserialize and serialize
 * all use that shared entry. deserialize returns the list together with a one-bit presence mask,
 * and serialize omits an empty list unless the encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ThemeSkinsConfigSerializer : GeneratedSerializer<ThemeSkinsConfig> {
    override val descriptor: SerialDescriptor

    init {
        val generatedDescriptor =
            PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.ThemeSkinsConfig", this, 1)
        generatedDescriptor.addElement("themes", true)
        descriptor = generatedDescriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        ThemeSkinsConfig.childSerializers[0].value,
    )

    /**
     * The cast of the decoded value to List<ThemeSkinEntry>? cannot be checked at run time, hence
     * this suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ThemeSkinsConfig {
        val serialDesc: SerialDescriptor = descriptor
        val composite: CompositeDecoder = decoder.beginStructure(serialDesc)
        val serializers = ThemeSkinsConfig.childSerializers
        var seen: Int
        var themes: List<ThemeSkinEntry>? = null
        if (composite.decodeSequentially()) {
            // A sequential format always delivers the single element, so its bit is set before it
            // is read.
            seen = 1
            themes = composite.decodeSerializableElement(serialDesc, 0, serializers[0].value, null) as List<ThemeSkinEntry>?
        } else {
            var reading: Boolean = true
            seen = 0
            // If the input has no themes key, the loop meets DECODE_DONE first and returns seen 0
            // with themes null. A themes key gives seen 1 instead.
            while (reading) {
                val index: Int = composite.decodeElementIndex(serialDesc)
                when (index) {
                    0 -> {
                        // The list so far is passed as the previous value, which the decoder may
                        // use if themes appears twice.
                        themes = composite.decodeSerializableElement(serialDesc, 0, serializers[0].value, themes) as List<ThemeSkinEntry>?
                        seen = seen or 0b1
                    }
                    CompositeDecoder.DECODE_DONE -> {
                        reading = false
                    }
                    else -> {
                        // Only index 0 is valid; any other index is rejected with an exception.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }
        composite.endStructure(serialDesc)
        return ThemeSkinsConfig(seen, themes)
    }

    override fun serialize(encoder: Encoder, value: ThemeSkinsConfig) {
        val serialDesc: SerialDescriptor = descriptor
        val composite: CompositeEncoder = encoder.beginStructure(serialDesc)
        // An empty list is left out unless defaults are forced, so a config without themes encodes
        // as an empty structure.
        if (composite.shouldEncodeElementDefault(serialDesc, 0) ||
            value.themes != emptyList<Any?>()) {
            val serializers = ThemeSkinsConfig.childSerializers
            composite.encodeSerializableElement(serialDesc, 0, serializers[0].value, value.themes)
        }
        composite.endStructure(serialDesc)
    }
}
