/*
 * Converts an OesFileDigest to and from kotlinx.serialization formats as four required elements:
 * path, mime, size and sha256 at indices 0 to 3. The descriptor built in init fixes those indices.
 * deserialize reads the elements either in order or by index lookup, marks each one in a four-bit
 * mask and throws if any is absent. serialize always writes all four in index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.skin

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
import kotlinx.serialization.internal.throwMissingFieldException

/** Generated serializer for [OesFileDigest]. */
@OptIn(InternalSerializationApi::class)
object OesFileDigestSerializer : GeneratedSerializer<OesFileDigest> {
    /** Serial descriptor listing the encoded elements. */
    override val descriptor: SerialDescriptor

    /** Builds the descriptor with its element names and optionality. */
    init {
        // The serial name is what formats report, independent of the Kotlin package. The count 4
        // must match the addElement calls below.
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.OesFileDigest", this, 4)
        // Call order sets the indices: path 0, mime 1, size 2, sha256 3. All four are registered
        // as non-optional, which is why the required mask in deserialize is 0b1111.
        serialDescriptor.addElement("path", false)
        serialDescriptor.addElement("mime", false)
        serialDescriptor.addElement("size", false)
        serialDescriptor.addElement("sha256", false)
        descriptor = serialDescriptor
    }

    /** Returns serializers for the direct properties represented by this descriptor type. */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            String.serializer(),
            String.serializer(),
            Long.serializer(),
            String.serializer()
        )

    /** Deserializes this value through its generated descriptor. */
    override fun deserialize(decoder: Decoder): OesFileDigest {
        val serialDescriptor: SerialDescriptor = descriptor
        val compositeDecoder = decoder.beginStructure(serialDescriptor)
        // Bit i marks element i as read. local3 starts at 0L only as a placeholder until bit 2
        // confirms that size was decoded.
        var bitMask0 = 0
        var local1: String? = null
        var local2: String? = null
        var local3: Long = 0L
        var local4: String? = null
        // On the sequential path the format guarantees descriptor order, so the four reads need no
        // index lookup.
        if (compositeDecoder.decodeSequentially()) {
            local1 = compositeDecoder.decodeStringElement(serialDescriptor, 0)
            bitMask0 = bitMask0 or 0b0001
            local2 = compositeDecoder.decodeStringElement(serialDescriptor, 1)
            bitMask0 = bitMask0 or 0b0010
            // size goes through the Long decoding call, matching the Long serializer listed for
            // index 2 in childSerializers.
            local3 = compositeDecoder.decodeLongElement(serialDescriptor, 2)
            bitMask0 = bitMask0 or 0b0100
            local4 = compositeDecoder.decodeStringElement(serialDescriptor, 3)
            bitMask0 = bitMask0 or 0b1000
        } else {
            var decodeDone = false
            while (!decodeDone) {
                // Keys may come in any order. A repeated key overwrites the earlier value, and an
                // index outside 0 to 3 throws UnknownFieldException.
                val index: Int = compositeDecoder.decodeElementIndex(serialDescriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> {
                        decodeDone = true
                    }
                    0 -> {
                        local1 = compositeDecoder.decodeStringElement(serialDescriptor, 0)
                        bitMask0 = bitMask0 or 0b0001
                    }
                    1 -> {
                        local2 = compositeDecoder.decodeStringElement(serialDescriptor, 1)
                        bitMask0 = bitMask0 or 0b0010
                    }
                    2 -> {
                        local3 = compositeDecoder.decodeLongElement(serialDescriptor, 2)
                        bitMask0 = bitMask0 or 0b0100
                    }
                    3 -> {
                        local4 = compositeDecoder.decodeStringElement(serialDescriptor, 3)
                        bitMask0 = bitMask0 or 0b1000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(serialDescriptor)
        // Example: an object lacking sha256 leaves the mask at 0b0111. Since 0b0111 and 0b1111
        // gives 0b0111, not 0b1111, throwMissingFieldException receives 0b0111 and 0b1111.
        if (bitMask0 and 0b1111 != 0b1111) {
            throwMissingFieldException(bitMask0, 0b1111, serialDescriptor)
        }
        // After the mask check all three String locals are assigned, so the !! operators cannot
        // throw.
        return OesFileDigest(
                path = local1!!,
                mime = local2!!,
                size = local3,
                sha256 = local4!!,
            )
    }

    /** Serializes this value through its generated descriptor. */
    override fun serialize(encoder: Encoder, value: OesFileDigest) {
        val serialDescriptor: SerialDescriptor = descriptor
        val compositeEncoder = encoder.beginStructure(serialDescriptor)
        // No element is optional, so all four are written unconditionally, in the same index order
        // deserialize expects on its sequential path.
        compositeEncoder.encodeStringElement(serialDescriptor, 0, value.path)
        compositeEncoder.encodeStringElement(serialDescriptor, 1, value.mime)
        compositeEncoder.encodeLongElement(serialDescriptor, 2, value.size)
        compositeEncoder.encodeStringElement(serialDescriptor, 3, value.sha256)
        compositeEncoder.endStructure(serialDescriptor)
    }
}
