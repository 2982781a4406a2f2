/*
 * Serializes TutorialVideoDto by hand with kotlinx.serialization, and the file-level suppression
 * lets it use the library's internal GeneratedSerializer and PluginGeneratedSerialDescriptor
 * types. The descriptor declares seven optional elements with indices 0 to 6. Those indices are
 * shared by childSerializers, serialize and both decoding branches, so all four must change
 * together. Serializing leaves out fields still at their defaults unless the format asks for
 * defaults, and deserializing starts from those same defaults, so a field that was left out comes
 * back unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.remote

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

@OptIn(InternalSerializationApi::class)
object TutorialVideoDtoSerializer : GeneratedSerializer<TutorialVideoDto> {
    /**
     * The true flag marks every element optional, so input that lacks any of them still decodes,
     * and the order of addElement calls fixes each element's index.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.TutorialVideoDto", this, 7).apply {
        addElement("id", true)
        addElement("groupId", true)
        addElement("title", true)
        addElement("coverUrl", true)
        addElement("videoUrl", true)
        addElement("sortOrder", true)
        addElement("enabled", true)
    }

    /**
     * Serializers for indices 0 to 6 in descriptor order: two Longs, three Strings, an Int and a
     * Boolean.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        Long.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        Int.serializer(),
        Boolean.serializer(),
    )

    /**
     * Writes an element only when the format requests defaults or the value differs from its
     * default.
     */
    override fun serialize(encoder: Encoder, value: TutorialVideoDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // For example, id 0 is skipped under default settings, while id 5 is written.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.id != 0L) {
            composite.encodeLongElement(desc, 0, value.id)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.groupId != 0L) {
            composite.encodeLongElement(desc, 1, value.groupId)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.title != "") {
            composite.encodeStringElement(desc, 2, value.title)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.coverUrl != "") {
            composite.encodeStringElement(desc, 3, value.coverUrl)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || value.videoUrl != "") {
            composite.encodeStringElement(desc, 4, value.videoUrl)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || value.sortOrder != 0) {
            composite.encodeIntElement(desc, 5, value.sortOrder)
        }
        // enabled defaults to true, so only false is written unless defaults are requested.
        if (composite.shouldEncodeElementDefault(desc, 6) || value.enabled != true) {
            composite.encodeBooleanElement(desc, 6, value.enabled)
        }
        composite.endStructure(desc)
    }

    /**
     * Reads into locals seeded with the defaults and builds the DTO only after the structure is
     * closed.
     */
    override fun deserialize(decoder: Decoder): TutorialVideoDto {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        // Missing fields keep these defaults
        var id = 0L
        var groupId = 0L
        var title = ""
        var coverUrl = ""
        var videoUrl = ""
        var sortOrder = 0
        var enabled = true
        // Formats that promise every element in order take this branch and read indices 0 to 6
        // straight through.
        if (composite.decodeSequentially()) {
            id = composite.decodeLongElement(desc, 0)
            groupId = composite.decodeLongElement(desc, 1)
            title = composite.decodeStringElement(desc, 2)
            coverUrl = composite.decodeStringElement(desc, 3)
            videoUrl = composite.decodeStringElement(desc, 4)
            sortOrder = composite.decodeIntElement(desc, 5)
            enabled = composite.decodeBooleanElement(desc, 6)
        } else {
            // Elements may otherwise arrive in any order or subset; each index updates one local
            // until DECODE_DONE, and any index outside 0 to 6 throws UnknownFieldException.
            while (true) {
                when (val index = composite.decodeElementIndex(desc)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> id = composite.decodeLongElement(desc, 0)
                    1 -> groupId = composite.decodeLongElement(desc, 1)
                    2 -> title = composite.decodeStringElement(desc, 2)
                    3 -> coverUrl = composite.decodeStringElement(desc, 3)
                    4 -> videoUrl = composite.decodeStringElement(desc, 4)
                    5 -> sortOrder = composite.decodeIntElement(desc, 5)
                    6 -> enabled = composite.decodeBooleanElement(desc, 6)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Reached on both branches, after the last element is read.
        composite.endStructure(desc)
        return TutorialVideoDto(
            id = id,
            groupId = groupId,
            title = title,
            coverUrl = coverUrl,
            videoUrl = videoUrl,
            sortOrder = sortOrder,
            enabled = enabled
        )
    }
}
