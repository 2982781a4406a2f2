/*
 * Converts JalviVelDictionaryRelease to and from a seven-field structure for
 * kotlinx.serialization. The descriptor fixes each field's index. childSerializers lists the
 * matching element serializers in that same order, and deserialize and serialize address fields by
 * those indices. Decoding records which fields arrived in a bit mask and passes it to the
 * release's constructor with the values, while encoding writes all seven fields.
 */
@file:OptIn(InternalSerializationApi::class)

package app.ui3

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

/**
 * 开源词库发布信息的序列化器。
 */
internal object JalviVelDictionarySerializer : GeneratedSerializer<JalviVelDictionaryRelease> {
    /**
     * All seven elements are registered as non-optional, and their order fixes indices 0 to 6.
     * Reordering or inserting an element shifts every index used in deserialize and serialize.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.app.JalviVelDictionaryRelease", this, 7).apply {
            addElement("packType", false)
            addElement("packId", false)
            addElement("packVersion", false)
            addElement("resourceApiVersion", false)
            addElement("archiveUrl", false)
            addElement("archiveSha256", false)
            addElement("downloadSize", false)
        }

    /**
     * Positions must line up with the descriptor indices: index 3 (resourceApiVersion) is the only
     * Int, index 6 (downloadSize) the only Long, and the rest are strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer,
            stringSerializer,
            stringSerializer,
            Int.serializer(),
            stringSerializer,
            stringSerializer,
            Long.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): JalviVelDictionaryRelease {
        val composite = decoder.beginStructure(descriptor)
        var packType: String? = null
        var packId: String? = null
        var packVersion: String? = null
        // The number fields start at 0 and 0L, so a missing number reads as zero and only the bit
        // mask shows it was absent.
        var resourceApiVersion = 0
        var archiveUrl: String? = null
        var archiveSha256: String? = null
        var downloadSize = 0L
        // 每个已读取字段对应一位，交给构造函数校验必填字段
        var seenFields = 0
        // When the decoder promises every element in index order, all seven are read directly and
        // the mask is set to 127, which is the bits 1 through 0x40 combined.
        if (composite.decodeSequentially()) {
            packType = composite.decodeStringElement(descriptor, 0)
            packId = composite.decodeStringElement(descriptor, 1)
            packVersion = composite.decodeStringElement(descriptor, 2)
            resourceApiVersion = composite.decodeIntElement(descriptor, 3)
            archiveUrl = composite.decodeStringElement(descriptor, 4)
            archiveSha256 = composite.decodeStringElement(descriptor, 5)
            downloadSize = composite.decodeLongElement(descriptor, 6)
            seenFields = 127
        } else {
            var reading = true
            // Otherwise fields may arrive in any order or be absent, and each sets its own bit.
            // Input carrying only packType and downloadSize ends with seenFields = 1 or 0x40 = 65.
            while (reading) {
                // A repeated index overwrites the earlier value and leaves the mask unchanged, and
                // an index outside 0 to 6 aborts with UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        packType = composite.decodeStringElement(descriptor, 0)
                        seenFields = seenFields or 1
                    }
                    1 -> {
                        packId = composite.decodeStringElement(descriptor, 1)
                        seenFields = seenFields or 2
                    }
                    2 -> {
                        packVersion = composite.decodeStringElement(descriptor, 2)
                        seenFields = seenFields or 4
                    }
                    3 -> {
                        resourceApiVersion = composite.decodeIntElement(descriptor, 3)
                        seenFields = seenFields or 0x8
                    }
                    4 -> {
                        archiveUrl = composite.decodeStringElement(descriptor, 4)
                        seenFields = seenFields or 0x10
                    }
                    5 -> {
                        archiveSha256 = composite.decodeStringElement(descriptor, 5)
                        seenFields = seenFields or 0x20
                    }
                    6 -> {
                        downloadSize = composite.decodeLongElement(descriptor, 6)
                        seenFields = seenFields or 0x40
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the release is built, so any exception from the
        // constructor comes after the decoder has finished with the input.
        composite.endStructure(descriptor)
        return JalviVelDictionaryRelease(
            seenFields,
            packType,
            packId,
            packVersion,
            resourceApiVersion,
            archiveUrl,
            archiveSha256,
            downloadSize
        )
    }

    /**
     * Every field is written unconditionally in index order, so the output carries all seven
     * elements and decodes back with a full mask of 127.
     */
    override fun serialize(encoder: Encoder, value: JalviVelDictionaryRelease) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.packType)
        composite.encodeStringElement(descriptor, 1, value.packId)
        composite.encodeStringElement(descriptor, 2, value.packVersion)
        composite.encodeIntElement(descriptor, 3, value.resourceApiVersion)
        composite.encodeStringElement(descriptor, 4, value.archiveUrl)
        composite.encodeStringElement(descriptor, 5, value.archiveSha256)
        composite.encodeLongElement(descriptor, 6, value.downloadSize)
        composite.endStructure(descriptor)
    }
}
