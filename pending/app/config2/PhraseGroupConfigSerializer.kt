/*
 * Converts PhraseGroupConfig to and from kotlinx.serialization formats through the
 * GeneratedSerializer interface. The descriptor declares five elements: name and phrases are
 * required, while id, phraseItems and editable are optional. deserialize reads elements either in
 * index order or as the decoder reports them, marking each in a bit mask that goes to the
 * constructor together with the values. serialize always writes the two required elements, and
 * writes each optional one only when it departs from its default or the format asks for defaults.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
// PluginGeneratedSerialDescriptor, UnknownFieldException and the primitive serializers are internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
public object PhraseGroupConfigSerializer : GeneratedSerializer<PhraseGroupConfig> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.PhraseGroupConfig", this, 5).apply {
        addElement("name", false)
        addElement("phrases", false)
        // The serial name is "id", but it maps to the phraseId property and the localVar_phraseId
        // local, so input keys must use "id".
        addElement("id", true)
        addElement("phraseItems", true)
        addElement("editable", true)
    }

    /**
     * Order matches the descriptor indices; element 2 is wrapped with nullable because an explicit
     * null id is accepted.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, PhraseGroupConfig.childSerializers[1].value, LongSerializer.nullable, PhraseGroupConfig.childSerializers[3].value, BooleanSerializer)
    override fun deserialize(decoder: Decoder): PhraseGroupConfig {
        val descriptor = descriptor
        val structure = decoder.beginStructure(descriptor)
        val serializers = PhraseGroupConfig.childSerializers

        var localVar_name: String? = null
        var localVar_phrases: List<PhraseItem>? = null
        var localVar_phraseId: Long? = null
        var localVar_phraseItems: List<GroupItem>? = null
        // editable is a plain Boolean starting at false, so when element 4 is absent the local
        // stays false rather than null.
        var localVar_editable = false

        var bitMask = 0

        if (structure.decodeSequentially()) {
            localVar_name = structure.decodeStringElement(descriptor, 0)
            localVar_phrases = structure.decodeSerializableElement(descriptor, 1, serializers[1].value) as List<PhraseItem>?
            localVar_phraseId = structure.decodeNullableSerializableElement(descriptor, 2, LongSerializer, localVar_phraseId)
            localVar_phraseItems = structure.decodeSerializableElement(descriptor, 3, serializers[3].value) as List<GroupItem>?
            localVar_editable = structure.decodeBooleanElement(descriptor, 4)
            // All five bits are set, 0b11111 = 31, since sequential formats deliver every element.
            bitMask = 0b11111
        } else {
            while (true) {
                val index = structure.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break // 使用 break 退出循环
                    // Example: input with only name, phrases and editable sets bits 0, 1 and 4,
                    // giving 0b10011 = 19.
                    0 -> { localVar_name = structure.decodeStringElement(descriptor, 0); bitMask = bitMask or 0b00001 }
                    1 -> { localVar_phrases = structure.decodeSerializableElement(descriptor, 1, serializers[1].value, localVar_phrases) as List<PhraseItem>?; bitMask = bitMask or 0b00010 }
                    // decodeNullableSerializableElement takes the non-null LongSerializer and
                    // handles a null value itself.
                    2 -> { localVar_phraseId = structure.decodeNullableSerializableElement(descriptor, 2, LongSerializer, localVar_phraseId); bitMask = bitMask or 0b00100 }
                    3 -> { localVar_phraseItems = structure.decodeSerializableElement(descriptor, 3, serializers[3].value, localVar_phraseItems) as List<GroupItem>?; bitMask = bitMask or 0b01000 }
                    4 -> { localVar_editable = structure.decodeBooleanElement(descriptor, 4); bitMask = bitMask or 0b10000 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        structure.endStructure(descriptor)

        return PhraseGroupConfig(
            bitMask,
            localVar_name,
            localVar_phrases,
            localVar_phraseId,
            localVar_phraseItems,
            localVar_editable,
        )
    }

    override fun serialize(encoder: Encoder, value: PhraseGroupConfig) {
        val descriptor = descriptor
        val structure = encoder.beginStructure(descriptor)
        // name and phrases are required, so they are written unconditionally with no default
        // check.
        structure.encodeStringElement(descriptor, 0, value.name)
        structure.encodeSerializableElement(descriptor, 1, PhraseGroupConfig.childSerializers[1].value as SerializationStrategy<List<PhraseItem>>, value.phrases)
        // phraseId is left out when null, phraseItems when equal to an empty list and editable
        // when false, unless the format asks to encode defaults.
        if (structure.shouldEncodeElementDefault(descriptor, 2) || value.phraseId != null)
            structure.encodeNullableSerializableElement(descriptor, 2, LongSerializer, value.phraseId)
        if (structure.shouldEncodeElementDefault(descriptor, 3) || value.phraseItems != emptyList<GroupItem>())
            structure.encodeSerializableElement(descriptor, 3, PhraseGroupConfig.childSerializers[3].value as SerializationStrategy<List<GroupItem>>, value.phraseItems)
        if (structure.shouldEncodeElementDefault(descriptor, 4) || value.editable)
            structure.encodeBooleanElement(descriptor, 4, value.editable)
        structure.endStructure(descriptor)
    }

}
