/*
 * Converts HomeResponseDto to and from kotlinx.serialization structures made of four list
 * elements: tabs, skins, voiceReadings and commonPhrases. The descriptor fixes each element's name
 * and index. childSerializers and both directions look up the per-element serializer by that same
 * index from HomeResponseDto.lazySerializers. Decoding fills the four locals and a bit mask of
 * which indices were read, then passes both to the DTO constructor. Encoding writes each list
 * unless the encoder declines defaults and the list is empty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object HomeResponseSerializer :
    GeneratedSerializer<HomeResponseDto> {
    /**
     * The four element indices registered here (0 to 3) are the indices used by every decode and
     * encode call below. Each is added with true, so the format may omit any of them.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.HomeResponseDto", this, 4)
            .apply {
                addElement("tabs", true)
                addElement("skins", true)
                addElement("voiceReadings", true)
                addElement("commonPhrases", true)
            }


    /**
     * The returned order must match the descriptor indices, because slot n is read from
     * lazySerializers[n] the same way deserialize and serialize read it.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = HomeResponseDto.lazySerializers
        return arrayOf(serializers[0].value,serializers[1].value,serializers[2].value,serializers[3].value)
    }

    /**
     * Absent elements leave their local at null. Only the mask tells the constructor which ones
     * arrived; for example, input holding only skins and commonPhrases yields seen = 2 or 8 = 10.
     */
    override fun deserialize(decoder: Decoder): HomeResponseDto {
        val serialDesc = descriptor
        val compositeDecoder = decoder.beginStructure(serialDesc)
        val serializers = HomeResponseDto.lazySerializers
        // Bit mask of the elements present in the input
        var seen = 0
        var tabs: List<Any?>? = null
        var commonPhrases: List<Any?>? = null
        var voiceReadings: List<Any?>? = null
        var skins: List<Any?>? = null
        // When the decoder reports sequential mode, all four elements are read in index order with
        // no key lookup. The mask is then set to 15 (binary 1111), marking every index as present.
        if (compositeDecoder.decodeSequentially()) {
            tabs = compositeDecoder.decodeSerializableElement(serialDesc, 0, serializers[0].value as DeserializationStrategy<List<Any?>>, null)
            skins = compositeDecoder.decodeSerializableElement(serialDesc, 1, serializers[1].value as DeserializationStrategy<List<Any?>>, null)
            voiceReadings = compositeDecoder.decodeSerializableElement(serialDesc, 2, serializers[2].value as DeserializationStrategy<List<Any?>>, null)
            commonPhrases = compositeDecoder.decodeSerializableElement(serialDesc, 3, serializers[3].value as DeserializationStrategy<List<Any?>>, null)
            seen = 15
        } else {
            var decoding = true
            while (decoding) {
                // Keyed mode: indices arrive in input order until DECODE_DONE, and each case sets
                // the bit 1 shl index. Any other value, including one returned for an unrecognised
                // name, ends decoding with UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(serialDesc)) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> {
                        // The list decoded so far is passed as the previous value, so a repeated
                        // key reaches the element serializer together with the earlier result
                        // rather than starting from null.
                        tabs = compositeDecoder.decodeSerializableElement(serialDesc, 0, serializers[0].value as DeserializationStrategy<List<Any?>>, tabs)
                        seen = seen or 1
                    }
                    1 -> {
                        skins = compositeDecoder.decodeSerializableElement(serialDesc, 1, serializers[1].value as DeserializationStrategy<List<Any?>>, skins)
                        seen = seen or 2
                    }
                    2 -> {
                        voiceReadings = compositeDecoder.decodeSerializableElement(serialDesc, 2, serializers[2].value as DeserializationStrategy<List<Any?>>, voiceReadings)
                        seen = seen or 4
                    }
                    3 -> {
                        commonPhrases = compositeDecoder.decodeSerializableElement(serialDesc, 3, serializers[3].value as DeserializationStrategy<List<Any?>>, commonPhrases)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure must follow the last element read in either mode, so the decoder can finish
        // the structure before the DTO is built.
        compositeDecoder.endStructure(serialDesc)
        return HomeResponseDto(seen, tabs, skins, voiceReadings, commonPhrases)
    }

    /**
     * Each element's output depends on two things: what the encoder's shouldEncodeElementDefault
     * returns, and whether the value equals an empty list.
     */
    override fun serialize(encoder: Encoder, value: HomeResponseDto) {
        val serialDesc = descriptor
        val compositeEncoder = encoder.beginStructure(serialDesc)
        val serializers = HomeResponseDto.lazySerializers

        // Default value based serialization for property 'tabs' at index 0
        val tabsDefault = emptyList<Any?>()
        val tabs = value.tabs
        // List equality decides the default case, so any empty list counts as the default. With
        // defaults off, tabs = [] is skipped and tabs = [x] is written.
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 0) || tabs != tabsDefault) {
            compositeEncoder.encodeSerializableElement(serialDesc, 0, serializers[0].value as SerializationStrategy<List<Any?>>, tabs)
        }

        // Default value based serialization for property 'skins' at index 1
        val skinsDefault = emptyList<Any?>()
        val skins = value.skins
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 1) || skins != skinsDefault) {
            compositeEncoder.encodeSerializableElement(serialDesc, 1, serializers[1].value as SerializationStrategy<List<Any?>>, skins)
        }

        // Default value based serialization for property 'voiceReadings' at index 2
        val voiceReadingsDefault = emptyList<Any?>()
        val voiceReadings = value.voiceReadings
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 2) || voiceReadings != voiceReadingsDefault) {
            compositeEncoder.encodeSerializableElement(serialDesc, 2, serializers[2].value as SerializationStrategy<List<Any?>>, voiceReadings)
        }

        // Default value based serialization for property 'commonPhrases' at index 3
        val commonPhrasesDefault = emptyList<Any?>()
        val commonPhrases = value.commonPhrases
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 3) || commonPhrases != commonPhrasesDefault) {
            compositeEncoder.encodeSerializableElement(serialDesc, 3, serializers[3].value as SerializationStrategy<List<Any?>>, commonPhrases)
        }
        // Closes the structure after all four optional writes, including when none of them wrote
        // anything.
        compositeEncoder.endStructure(serialDesc)
    }
}
