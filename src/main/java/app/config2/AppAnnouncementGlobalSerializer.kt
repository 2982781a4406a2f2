/*
 * Converts AppAnnouncementGlobal to and from kotlinx.serialization formats by walking a
 * five-element descriptor. Decoding reads elements either in fixed order or by index and records
 * each one seen as a bit in bitMask0. It then hands the values and the mask to the seen0
 * constructor, which uses defaults for unset bits. Encoding skips any element equal to its default
 * unless the format asks for defaults. Element indices 0 to 4 and bits 0x1 to 0x10 must stay
 * aligned across the descriptor, both methods and that constructor.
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

object AppAnnouncementGlobalSerializer : GeneratedSerializer<AppAnnouncementGlobal> {
    /**
     * Element order here fixes the indices used below; all five are optional, so the input may
     * leave out any of them without error.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.AppAnnouncementGlobal", this, 5).apply {
        addElement("enabled", isOptional = true)
        addElement("defaultPageText", isOptional = true)
        addElement("delayMs", isOptional = true)
        addElement("minIntervalMs", isOptional = true)
        addElement("allowWithScreenReader", isOptional = true)
    }

    /**
     * Serializers listed in the same index order as the descriptor's elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Boolean.serializer(), String.serializer(), Int.serializer(), Int.serializer(), Boolean.serializer())

    override fun deserialize(decoder: Decoder): AppAnnouncementGlobal {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read, for example 0x1 for enabled and 0x10 for
        // allowWithScreenReader.
        var bitMask0 = 0

        var enabled: Boolean = false
        var defaultPageText: String = ""
        var delayMs: Int = 0
        var minIntervalMs: Int = 0
        var allowWithScreenReader: Boolean = false

        // Formats that guarantee every element in declared order take this branch, so all five are
        // read and the mask is full.
        if (composite.decodeSequentially()) {
            enabled = composite.decodeBooleanElement(descriptor, 0)
            defaultPageText = composite.decodeStringElement(descriptor, 1)
            delayMs = composite.decodeIntElement(descriptor, 2)
            minIntervalMs = composite.decodeIntElement(descriptor, 3)
            allowWithScreenReader = composite.decodeBooleanElement(descriptor, 4)
            bitMask0 = 0x1F
        } else {
            var done = false
            while (!done) {
                // Elements may arrive in any order or not at all. An input holding only enabled
                // and delayMs ends with bitMask0 = 1 or 4 = 5, so the other three fields take
                // their defaults. Any index other than 0 to 4 or DECODE_DONE throws
                // UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        enabled = composite.decodeBooleanElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        defaultPageText = composite.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        delayMs = composite.decodeIntElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        minIntervalMs = composite.decodeIntElement(descriptor, 3)
                        bitMask0 = bitMask0 or 8
                    }
                    4 -> {
                        allowWithScreenReader = composite.decodeBooleanElement(descriptor, 4)
                        bitMask0 = bitMask0 or 0x10
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Closes the structure before building the object, so the decoder consumes the end of the
        // element.
        composite.endStructure(descriptor)
        return AppAnnouncementGlobal(bitMask0, enabled, defaultPageText, delayMs, minIntervalMs, allowWithScreenReader)
    }

    override fun serialize(encoder: Encoder, value: AppAnnouncementGlobal) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        // Writes enabled when the format requests defaults or the value is true. With defaults
        // off, false is left out, and the constructor restores it on reading.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.enabled) {
            composite.encodeBooleanElement(descriptor, 0, value.enabled)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.defaultPageText != "") {
            composite.encodeStringElement(descriptor, 1, value.defaultPageText)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.delayMs != 0) {
            composite.encodeIntElement(descriptor, 2, value.delayMs)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.minIntervalMs != 0) {
            composite.encodeIntElement(descriptor, 3, value.minIntervalMs)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.allowWithScreenReader) {
            composite.encodeBooleanElement(descriptor, 4, value.allowWithScreenReader)
        }
        composite.endStructure(descriptor)
    }
}
