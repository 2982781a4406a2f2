/*
 * Converts TutorialAction to and from a structure of three optional string elements, "type",
 * "title" and "url", at indices 0 to 2. Decoding starts each value as an empty string, then reads
 * the elements either in order or through an index loop until DECODE_DONE. An index outside 0 to 2
 * throws UnknownFieldException. Encoding writes each element only if it is non-empty or the
 * encoder asks for defaults. The structure must always be opened before any element is read or
 * written and closed afterwards, in both directions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object TutorialActionSerializer : GeneratedSerializer<TutorialAction> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.TutorialAction", this, 3).apply {
            // The true flag on each element makes it optional, so a missing key keeps its
            // empty-string default.
            addElement("type", true)
            addElement("title", true)
            addElement("url", true)
        }

    /**
     * The order must match the element indices: one string serializer each for type, title and
     * url.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): TutorialAction {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Empty strings stand in for absent elements, matching the TutorialAction defaults.
        var type = ""
        var title = ""
        var url = ""
        // In sequential mode all three strings are read by fixed index, with no check for missing
        // elements.
        if (composite.decodeSequentially()) {
            type = composite.decodeStringElement(descriptor, 0)
            title = composite.decodeStringElement(descriptor, 1)
            url = composite.decodeStringElement(descriptor, 2)
        } else {
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> type = composite.decodeStringElement(descriptor, 0)
                    1 -> title = composite.decodeStringElement(descriptor, 1)
                    2 -> url = composite.decodeStringElement(descriptor, 2)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // Arguments are passed by position in type, title, url order.
        return TutorialAction(type, title, url)
    }

    override fun serialize(encoder: Encoder, value: TutorialAction) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        // For example, a value with only url = "x" and defaults off encodes just the "url"
        // element.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.type != "") composite.encodeStringElement(descriptor, 0, value.type)
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.title != "") composite.encodeStringElement(descriptor, 1, value.title)
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.url != "") composite.encodeStringElement(descriptor, 2, value.url)
        composite.endStructure(descriptor)
    }
}
