/*
 * Converts a SkinOperationControl as a two-element structure, with off at index 0 and on at index
 * 1. Each element is a nested SkinOperationControlState handled by
 * SkinOperationControlStateSerializer. Both are required: deserialize tracks them in a two-bit
 * mask and throws if either is absent, and serialize always writes both. The nested serializer
 * does the per-state work, so this object only routes the two slots to it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.skin

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/** Generated serializer for [SkinOperationControl]. */
@OptIn(InternalSerializationApi::class)
object SkinOperationControlSerializer : GeneratedSerializer<SkinOperationControl> {
    /** Serial descriptor listing the encoded elements. */
    override val descriptor: SerialDescriptor

    /** Builds the descriptor with its element names and optionality. */
    init {
        // The serial name is what formats report, independent of the Kotlin package. The count 2
        // must match the two addElement calls, which assign off to index 0 and on to index 1.
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinOperationControl", this, 2)
        serialDescriptor.addElement("off", false)
        serialDescriptor.addElement("on", false)
        descriptor = serialDescriptor
    }

    /** Returns serializers for the direct properties represented by this descriptor type. */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(SkinOperationControlStateSerializer, SkinOperationControlStateSerializer)

    /** Deserializes this value through its generated descriptor. */
    override fun deserialize(decoder: Decoder): SkinOperationControl {
        val serialDescriptor: SerialDescriptor = descriptor
        val compositeDecoder = decoder.beginStructure(serialDescriptor)
        // Bit 0 marks off as read and bit 1 marks on as read. Both locals stay null until their
        // element is decoded.
        var bitMask0 = 0
        var local1: SkinOperationControlState? = null
        var local2: SkinOperationControlState? = null
        if (compositeDecoder.decodeSequentially()) {
            // Each state is decoded by the nested serializer, with the current local passed as the
            // old value.
            local1 = compositeDecoder.decodeSerializableElement(serialDescriptor, 0, SkinOperationControlStateSerializer, local1)
            bitMask0 = bitMask0 or 0b01
            local2 = compositeDecoder.decodeSerializableElement(serialDescriptor, 1, SkinOperationControlStateSerializer, local2)
            bitMask0 = bitMask0 or 0b10
        } else {
            var decodeDone = false
            while (!decodeDone) {
                // Elements may come in either order. A repeated key overwrites the earlier state,
                // and any index other than 0, 1 or DECODE_DONE throws UnknownFieldException.
                val index: Int = compositeDecoder.decodeElementIndex(serialDescriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> {
                        decodeDone = true
                    }
                    0 -> {
                        local1 = compositeDecoder.decodeSerializableElement(serialDescriptor, 0, SkinOperationControlStateSerializer, local1)
                        bitMask0 = bitMask0 or 0b01
                    }
                    1 -> {
                        local2 = compositeDecoder.decodeSerializableElement(serialDescriptor, 1, SkinOperationControlStateSerializer, local2)
                        bitMask0 = bitMask0 or 0b10
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(serialDescriptor)
        // Example: input carrying only off leaves the mask at 0b01. Since 0b01 and 0b11 gives
        // 0b01, not 0b11, the missing on is reported.
        if (bitMask0 and 0b11 != 0b11) {
            throwMissingFieldException(bitMask0, 0b11, serialDescriptor)
        }
        // The mask check guarantees both locals were assigned, so neither !! can throw.
        return SkinOperationControl(
                off = local1!!,
                on = local2!!,
            )
    }

    /** Serializes this value through its generated descriptor. */
    override fun serialize(encoder: Encoder, value: SkinOperationControl) {
        val serialDescriptor: SerialDescriptor = descriptor
        val compositeEncoder = encoder.beginStructure(serialDescriptor)
        val local0 = value.off
        // off is written before on, matching the index order the sequential decode path reads.
        compositeEncoder.encodeSerializableElement(serialDescriptor, 0, SkinOperationControlStateSerializer, local0)
        val local1 = value.on
        compositeEncoder.encodeSerializableElement(serialDescriptor, 1, SkinOperationControlStateSerializer, local1)
        compositeEncoder.endStructure(serialDescriptor)
    }
}
