/*
 * Serializes KeyboardSettingsMenuConfig as a structure with one optional "items" element holding a
 * list of menu items. The list serializer comes from index 0 of the data class's companion array,
 * and childSerializers, deserialize and serialize all read that same lazy instance. Decoding reads
 * the list either sequentially or through the index loop and substitutes an empty list when the
 * element is absent. Encoding leaves out an empty list unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
// Uses the serialization library's published-internal descriptor and serializers.

package app.config2

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object KeyboardSettingsMenuConfigSerializer : GeneratedSerializer<KeyboardSettingsMenuConfig> {

    /**
     * There is a single optional element, so "{}" decodes to a config with no items.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.KeyboardSettingsMenuConfig", this, 1).apply {
            addElement("items", true)
        }

    /**
     * This call forces the lazy list serializer, and the descriptor derives its one element
     * descriptor from the result.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(KeyboardSettingsMenuConfig.childSerializers[0].value as KSerializer<*>)

    override fun deserialize(decoder: Decoder): KeyboardSettingsMenuConfig {
        val descriptor = descriptor
        val structureDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        val fields = KeyboardSettingsMenuConfig.childSerializers
        var items: List<KeyboardSettingsMenuItem>? = null

        run {
            var index: Int

            // In sequential mode the format guarantees the only element is present, so the index
            // loop is not needed.
            if (structureDecoder.decodeSequentially()) {
                items = structureDecoder.decodeSerializableElement(
                    descriptor,
                    0,
                    fields[0].value as DeserializationStrategy<List<KeyboardSettingsMenuItem>>,
                    items,
                )
            } else {
                var readAll = true
                while (readAll) {
                    // Returns -1 when the object ends; 0 is the only valid element index.
                    index = structureDecoder.decodeElementIndex(descriptor)
                    if (index == -1) {
                        readAll = false
                    } else {
                        when (index) {
                            0 -> {
                                items = structureDecoder.decodeSerializableElement(
                                    descriptor,
                                    0,
                                    fields[0].value as DeserializationStrategy<List<KeyboardSettingsMenuItem>>,
                                    items,
                                )
                            }

                            else -> {
                                // Any other index is rejected rather than skipped.
                                throw UnknownFieldException(index)
                            }
                        }
                    }
                }
            }
        }

        structureDecoder.endStructure(descriptor)
        // A missing "items" key leaves items null, which becomes emptyList().
        return KeyboardSettingsMenuConfig(items ?: emptyList())
    }

    override fun serialize(encoder: Encoder, value: KeyboardSettingsMenuConfig) {
        val descriptor = descriptor
        val structureEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        val items = value.items
        val shouldEncodeItems = structureEncoder.shouldEncodeElementDefault(descriptor, 0)
        // The check uses list equality, so any non-empty list is written; an empty list is written
        // only when the format encodes defaults.
        if (shouldEncodeItems || items != emptyList<KeyboardSettingsMenuItem>()) {
            // The serializer is resolved only on the path where the element is written.
            val itemsSer = KeyboardSettingsMenuConfig.childSerializers[0].value as SerializationStrategy<List<KeyboardSettingsMenuItem>>
            structureEncoder.encodeSerializableElement(descriptor, 0, itemsSer, items)
        }
        structureEncoder.endStructure(descriptor)
    }
}
