/*
 * Converts a SkinOperationControlState as seven nullable String elements at indices 0 to 6:
 * fullAsset, switchAsset, backgroundColor, borderColor, textColor, switchColor and
 * switchTextColor. Every element is registered as optional. As a result, deserialize accepts any
 * subset, including an empty object, and passes null for each element it did not see. serialize
 * mirrors this by leaving out null elements unless the encoder asks for defaults.
 * SkinOperationControlSerializer uses this object for both its off and on states, so each state
 * goes through this code.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.skin

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/** Generated serializer for [SkinOperationControlState]. */
@OptIn(InternalSerializationApi::class)
object SkinOperationControlStateSerializer : GeneratedSerializer<SkinOperationControlState> {
    /** Serial descriptor listing the encoded elements. */
    override val descriptor: SerialDescriptor

    /** Builds the descriptor with its element names and optionality. */
    init {
        // The serial name is what formats report, independent of the Kotlin package. The count 7
        // must match the seven addElement calls that follow.
        val serialDescriptor = PluginGeneratedSerialDescriptor(
            "com.valmetia.newime.core.skin.SkinOperationControlState",
            this,
            7
        )
        // Call order fixes the indices from fullAsset at 0 to switchTextColor at 6. Because all
        // seven are optional, deserialize ends without any required-field check.
        serialDescriptor.addElement("fullAsset", isOptional = true)
        serialDescriptor.addElement("switchAsset", isOptional = true)
        serialDescriptor.addElement("backgroundColor", isOptional = true)
        serialDescriptor.addElement("borderColor", isOptional = true)
        serialDescriptor.addElement("textColor", isOptional = true)
        serialDescriptor.addElement("switchColor", isOptional = true)
        serialDescriptor.addElement("switchTextColor", isOptional = true)
        descriptor = serialDescriptor
    }

    /** Returns serializers for the direct properties represented by this descriptor type. */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Each slot is wrapped as nullable, so a format inspecting these serializers sees an
        // explicit null as a valid value. The order must follow indices 0 to 6.
        return arrayOf(
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
            )
    }

    /** Deserializes this value through its generated descriptor. */
    override fun deserialize(decoder: Decoder): SkinOperationControlState {
        val serialDescriptor: SerialDescriptor = descriptor
        val compositeDecoder = decoder.beginStructure(serialDescriptor)
        var bitMask0 = 0
        // All seven locals start at null, and an element absent from the input keeps that null
        // through to the constructor call.
        var local1: String? = null
        var local2: String? = null
        var local3: String? = null
        var local4: String? = null
        var local5: String? = null
        var local6: String? = null
        var local7: String? = null
        // On the sequential path the format guarantees descriptor order, so all seven elements are
        // read in a row.
        if (compositeDecoder.decodeSequentially()) {
            // The nullable decoding call accepts either a string or an explicit null. An element
            // given as null and an element left out therefore end up the same.
            local1 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 0, String.serializer(), local1)
            bitMask0 = bitMask0 or 0b0000001
            local2 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, String.serializer(), local2)
            bitMask0 = bitMask0 or 0b0000010
            local3 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, String.serializer(), local3)
            bitMask0 = bitMask0 or 0b0000100
            local4 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, String.serializer(), local4)
            bitMask0 = bitMask0 or 0b0001000
            local5 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, String.serializer(), local5)
            bitMask0 = bitMask0 or 0b0010000
            local6 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, String.serializer(), local6)
            bitMask0 = bitMask0 or 0b0100000
            local7 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 6, String.serializer(), local7)
            bitMask0 = bitMask0 or 0b1000000
        } else {
            var decodeDone = false
            while (!decodeDone) {
                // Keys may arrive in any order or repeat, in which case the later value wins. An
                // index other than 0 to 6 or DECODE_DONE throws UnknownFieldException.
                val index: Int = compositeDecoder.decodeElementIndex(serialDescriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> {
                        decodeDone = true
                    }
                    0 -> {
                        local1 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 0, String.serializer(), local1)
                        bitMask0 = bitMask0 or 0b0000001
                    }
                    1 -> {
                        local2 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, String.serializer(), local2)
                        bitMask0 = bitMask0 or 0b0000010
                    }
                    2 -> {
                        local3 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, String.serializer(), local3)
                        bitMask0 = bitMask0 or 0b0000100
                    }
                    3 -> {
                        local4 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, String.serializer(), local4)
                        bitMask0 = bitMask0 or 0b0001000
                    }
                    4 -> {
                        local5 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, String.serializer(), local5)
                        bitMask0 = bitMask0 or 0b0010000
                    }
                    5 -> {
                        local6 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, String.serializer(), local6)
                        bitMask0 = bitMask0 or 0b0100000
                    }
                    6 -> {
                        local7 = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 6, String.serializer(), local7)
                        bitMask0 = bitMask0 or 0b1000000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // No missing-field check follows, because every element is optional. For example, an empty
        // object decodes into seven null values.
        compositeDecoder.endStructure(serialDescriptor)
        // Each property receives the decoded string, or null when the element was absent or null
        // in the input.
        return SkinOperationControlState(
                fullAsset = local1,
                switchAsset = local2,
                backgroundColor = local3,
                borderColor = local4,
                textColor = local5,
                switchColor = local6,
                switchTextColor = local7,
            )
    }

    /** Serializes this value through its generated descriptor. */
    override fun serialize(encoder: Encoder, value: SkinOperationControlState) {
        val serialDescriptor: SerialDescriptor = descriptor
        val compositeEncoder = encoder.beginStructure(serialDescriptor)
        // Each element is written only if it is non-null or the encoder asks for defaults.
        // Example: a state with only textColor set and defaults off writes just index 4, and
        // decoding that yields null for the other six, which reproduces the same values.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || value.fullAsset != null) {
            val local0: String? = value.fullAsset
            // When this is reached through shouldEncodeElementDefault with a null value, an
            // explicit null is written, and decoding reads it back as null.
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 0, String.serializer(), local0)
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || value.switchAsset != null) {
            val local1: String? = value.switchAsset
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, String.serializer(), local1)
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || value.backgroundColor != null) {
            val local2: String? = value.backgroundColor
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, String.serializer(), local2)
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || value.borderColor != null) {
            val local3: String? = value.borderColor
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 3, String.serializer(), local3)
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || value.textColor != null) {
            val local4: String? = value.textColor
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 4, String.serializer(), local4)
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || value.switchColor != null) {
            val local5: String? = value.switchColor
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 5, String.serializer(), local5)
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || value.switchTextColor != null) {
            val local6: String? = value.switchTextColor
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 6, String.serializer(), local6)
        }
        // The structure is closed after all seven checks, so a state with every value null and
        // defaults off is written as an empty structure.
        compositeEncoder.endStructure(serialDescriptor)
    }
}
