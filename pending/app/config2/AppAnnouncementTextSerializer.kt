/*
 * Converts AppAnnouncementText to and from any kotlinx.serialization format as a structure of
 * three optional elements: text, delayMs and minIntervalMs. The descriptor built once in init
 * fixes the element names and their indexes 0 to 2, and childSerializers, deserialize and
 * serialize all address elements by those same indexes. deserialize gathers the values into
 * locals, together with a bit mask of the elements it read, and passes both to the
 * AppAnnouncementText constructor. serialize writes an element only when it differs from its empty
 * value or when the encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object AppAnnouncementTextSerializer : GeneratedSerializer<AppAnnouncementText> {
    override val descriptor: SerialDescriptor

    init {
        val generatedDescriptor =
            PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.AppAnnouncementText", this, 3)
        // The true flag marks each element as optional, so a format may accept input that omits
        // any of them.
        generatedDescriptor.addElement("text", true)
        generatedDescriptor.addElement("delayMs", true)
        generatedDescriptor.addElement("minIntervalMs", true)
        descriptor = generatedDescriptor
    }

    /**
     * The order must match the element indexes; the two Int entries are nullable because delayMs
     * and minIntervalMs can hold null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Int.serializer().nullable,
        Int.serializer().nullable,
    )

    override fun deserialize(decoder: Decoder): AppAnnouncementText {
        val serialDesc: SerialDescriptor = descriptor
        val composite: CompositeDecoder = decoder.beginStructure(serialDesc)
        // Bit i is set once element i has been read. For input holding only delayMs the mask ends
        // as 0b10, i.e. 2, and text stays null.
        var seen: Int
        var text: String? = null
        var delayMs: Int? = null
        var minIntervalMs: Int? = null
        // A format that reports sequential decoding supplies every element in index order, so all
        // three are read directly and the mask is set to 0b111 without any check.
        if (composite.decodeSequentially()) {
            text = composite.decodeStringElement(serialDesc, 0)
            seen = 0b111
            delayMs = composite.decodeNullableSerializableElement(serialDesc, 1, Int.serializer(), null)
            minIntervalMs = composite.decodeNullableSerializableElement(serialDesc, 2, Int.serializer(), null)
        } else {
            var reading: Boolean = true
            seen = 0b0
            while (reading) {
                val index: Int = composite.decodeElementIndex(serialDesc)
                when (index) {
                    0 -> {
                        text = composite.decodeStringElement(serialDesc, 0)
                        seen = seen or 0b1
                    }
                    1 -> {
                        // The value read so far is passed as the previous value, which the decoder
                        // may use if the same key appears again.
                        delayMs = composite.decodeNullableSerializableElement(serialDesc, 1, Int.serializer(), delayMs)
                        seen = seen or 0b10
                    }
                    CompositeDecoder.DECODE_DONE -> {
                        reading = false
                    }
                    2 -> {
                        minIntervalMs = composite.decodeNullableSerializableElement(serialDesc, 2, Int.serializer(), minIntervalMs)
                        seen = seen or 0b100
                    }
                    else -> {
                        // Any index outside 0 to 2 ends decoding with this exception rather than
                        // being ignored.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }
        composite.endStructure(serialDesc)
        // The mask goes first, followed by the values in element index order.
        return AppAnnouncementText(seen, text, delayMs, minIntervalMs)
    }

    override fun serialize(encoder: Encoder, value: AppAnnouncementText) {
        val serialDesc: SerialDescriptor = descriptor
        val composite: CompositeEncoder = encoder.beginStructure(serialDesc)
        // Unless the encoder asks for defaults, an element still at its empty value is left out.
        // An object with empty text and both Ints null therefore writes no elements at all.
        if (composite.shouldEncodeElementDefault(serialDesc, 0) ||
            value.text != "") {
            composite.encodeStringElement(serialDesc, 0, value.text)
        }
        if (composite.shouldEncodeElementDefault(serialDesc, 1) ||
            value.delayMs != null) {
            composite.encodeNullableSerializableElement(
                serialDesc,
                1,
                Int.serializer(),
                value.delayMs
            )
        }
        if (composite.shouldEncodeElementDefault(serialDesc, 2) ||
            value.minIntervalMs != null) {
            composite.encodeNullableSerializableElement(
                serialDesc,
                2,
                Int.serializer(),
                value.minIntervalMs
            )
        }
        composite.endStructure(serialDesc)
    }
}
