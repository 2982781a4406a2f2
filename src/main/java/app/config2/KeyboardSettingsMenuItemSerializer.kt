// Uses the serialization library's published-internal descriptor and serializers.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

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
import kotlinx.serialization.internal.StringSerializer

/**
 * Custom serializer for KeyboardSettingsMenuItem with three string elements: 0 title, 1 icon and 2
 * action. The descriptor, childSerializers, deserialize and serialize all depend on that order.
 */
internal object KeyboardSettingsMenuItemSerializer : GeneratedSerializer<KeyboardSettingsMenuItem> {

    /**
     * All three elements are optional, so an item missing any of them still decodes.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.KeyboardSettingsMenuItem", this, 3).apply {
            addElement("title", true)
            addElement("icon", true)
            addElement("action", true)
        }

    /**
     * Supplies one StringSerializer per element in descriptor order; the descriptor builds its
     * element descriptors from this array.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer, StringSerializer, StringSerializer)

    override fun deserialize(decoder: Decoder): KeyboardSettingsMenuItem {
        val descriptor = descriptor
        val structureDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        // Each field stays null until read, which tells a missing element apart from one that was
        // read as "".
        var title: String? = null
        var icon: String? = null
        var action: String? = null

        run {
            var index: Int

            // In sequential mode the three strings arrive in index order and each is read once.
            if (structureDecoder.decodeSequentially()) {
                title = structureDecoder.decodeStringElement(descriptor, 0)
                icon = structureDecoder.decodeStringElement(descriptor, 1)
                action = structureDecoder.decodeStringElement(descriptor, 2)
            } else {
                var readAll = true
                while (readAll) {
                    // Elements may arrive in any order, and -1 ends the loop.
                    index = structureDecoder.decodeElementIndex(descriptor)
                    if (index == -1) {
                        readAll = false
                    } else {
                        // If a key repeats, the last value read wins.
                        when (index) {
                            0 -> {
                                title = structureDecoder.decodeStringElement(descriptor, 0)
                            }

                            1 -> {
                                icon = structureDecoder.decodeStringElement(descriptor, 1)
                            }

                            2 -> {
                                action = structureDecoder.decodeStringElement(descriptor, 2)
                            }

                            else -> {
                                // Indices outside 0 to 2 abort decoding.
                                throw UnknownFieldException(index)
                            }
                        }
                    }
                }
            }
        }

        structureDecoder.endStructure(descriptor)
        // Missing elements become "", so {"title":"A"} yields title "A", icon "" and action "".
        return KeyboardSettingsMenuItem(title ?: "", icon ?: "", action ?: "")
    }

    override fun serialize(encoder: Encoder, value: KeyboardSettingsMenuItem) {
        val descriptor = descriptor
        val structureEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        val titleValue = value.title
        // A string is written if the format encodes defaults or the string is non-empty. With
        // defaults off, an item that has only a title produces just the title key.
        val shouldEncodeTitle = structureEncoder.shouldEncodeElementDefault(descriptor, 0)
        if (shouldEncodeTitle || titleValue != "") {
            structureEncoder.encodeStringElement(descriptor, 0, titleValue)
        }
        val iconValue = value.icon
        val shouldEncodeIcon = structureEncoder.shouldEncodeElementDefault(descriptor, 1)
        if (shouldEncodeIcon || iconValue != "") {
            structureEncoder.encodeStringElement(descriptor, 1, iconValue)
        }
        val actionValue = value.action
        val shouldEncodeAction = structureEncoder.shouldEncodeElementDefault(descriptor, 2)
        if (shouldEncodeAction || actionValue != "") {
            structureEncoder.encodeStringElement(descriptor, 2, actionValue)
        }
        // Closes the structure after the last element, pairing with the beginStructure call above.
        structureEncoder.endStructure(descriptor)
    }
}
