/*
 * Converts a DictionaryCatalog to and from its kotlinx.serialization form, a structure of four
 * elements: catalogVersion, resourceApiVersion, publicationStatus and entries. The descriptor
 * fixes the element indexes 0 to 3, and both directions use them. The serializer for the entries
 * list comes from DictionaryCatalog.childSerializers, at index 3, in childSerializers, deserialize
 * and serialize. deserialize records which elements it read as a bit mask and passes the mask to
 * the DictionaryCatalog constructor with the values.
 */
package app.ui3

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object JalviVelDictionaryCatalogSerializer : GeneratedSerializer<DictionaryCatalog> {
    /**
     * Declares all four elements as required, in this order; the position of each addElement call
     * is the index that the encode and decode calls below use.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.app.JalviVelDictionaryCatalog", this, 4).apply {
        addElement("catalogVersion", isOptional = false)
        addElement("resourceApiVersion", isOptional = false)
        addElement("publicationStatus", isOptional = false)
        addElement("entries", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = DictionaryCatalog.childSerializers
        // The element order here must match the descriptor: string, int, string, then the list
        // serializer taken from DictionaryCatalog.
        return arrayOf(String.serializer(), Int.serializer(), String.serializer(), childSerializers[3].value)
    }

    override fun deserialize(decoder: Decoder): DictionaryCatalog {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        var catalogVersion: String? = null
        val childSerializers = DictionaryCatalog.childSerializers
        // Bit n is set once element n has been read; for example, input holding only
        // catalogVersion and entries gives 1 or 8 = 9.
        var decodedMask = 0
        var publicationStatus: String? = null
        // Stays 0 when the input has no resourceApiVersion; the mask, not this value, shows
        // whether it arrived.
        var resourceApiVersion: Int = 0
        var entries: List<*>? = null
        // A decoder that reads sequentially gives all four elements in index order without index
        // lookups, so every bit is set at once.
        if (compositeDecoder.decodeSequentially()) {
            catalogVersion = compositeDecoder.decodeStringElement(descriptor, 0)
            resourceApiVersion = compositeDecoder.decodeIntElement(descriptor, 1)
            publicationStatus = compositeDecoder.decodeStringElement(descriptor, 2)
            entries = compositeDecoder.decodeSerializableElement(descriptor, 3, childSerializers[3].value as DeserializationStrategy<List<*>>, null)
            decodedMask = 15
        } else {
            var continueDecoding = true
            while (continueDecoding) {
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    -1 -> continueDecoding = false
                    0 -> {
                        catalogVersion = compositeDecoder.decodeStringElement(descriptor, 0)
                        decodedMask = decodedMask or 1
                    }
                    1 -> {
                        resourceApiVersion = compositeDecoder.decodeIntElement(descriptor, 1)
                        decodedMask = decodedMask or 2
                    }
                    2 -> {
                        publicationStatus = compositeDecoder.decodeStringElement(descriptor, 2)
                        decodedMask = decodedMask or 4
                    }
                    3 -> {
                        // Passes the entries read so far as the old value, so a repeated entries
                        // element is decoded with the earlier list on hand.
                        entries = compositeDecoder.decodeSerializableElement(descriptor, 3, childSerializers[3].value as DeserializationStrategy<List<*>>, entries)
                        decodedMask = decodedMask or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // Fields that never arrived reach the constructor as null or 0, together with the mask
        // that records their absence.
        return DictionaryCatalog(entries, decodedMask, resourceApiVersion, catalogVersion, publicationStatus)
    }

    override fun serialize(encoder: Encoder, value: DictionaryCatalog) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeStringElement(descriptor, 0, value.catalogVersion)
        compositeEncoder.encodeIntElement(descriptor, 1, value.resourceApiVersion)
        compositeEncoder.encodeStringElement(descriptor, 2, value.publicationStatus)
        // Always writes all four elements, in the same index order the descriptor declares.
        compositeEncoder.encodeSerializableElement(descriptor, 3, DictionaryCatalog.childSerializers[3].value as SerializationStrategy<List<*>>, value.entries)
        compositeEncoder.endStructure(descriptor)
    }
}
