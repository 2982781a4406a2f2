/*
 * Converts an OesManifest to and from any kotlinx.serialization format as a structure of twelve
 * elements, addressed by indices 0 to 11 in the order the init block registers them. The init
 * block builds the descriptor once. deserialize and serialize both open a structure on that
 * descriptor, walk the elements by the same hard-coded indices and then close it. childSerializers
 * reports the serializer for each slot. Decoding records every element it sees in a bit mask and
 * rejects input that lacks any element other than description, which falls back to an empty
 * string. Encoding writes all elements except an empty description, and decoding maps that absence
 * back to the empty string.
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

/** Generated serializer for [OesManifest]. */
@OptIn(InternalSerializationApi::class)
object OesManifestSerializer : GeneratedSerializer<OesManifest> {
    /** Serial descriptor listing the encoded elements. */
    override val descriptor: SerialDescriptor

    /** Builds the descriptor with its element names and optionality. */
    init {
        // The first argument is the serial name that the descriptor reports, and it is independent
        // of the Kotlin package app.skin. The count 12 must equal the number of addElement calls
        // that follow, because each call takes the next free index.
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.OesManifest", this, 12)
        // Call order assigns the indices: formatVersion is 0, skinApi is 1, and so on up to files
        // at 11. deserialize, serialize and childSerializers hard-code these same numbers, so
        // reordering or inserting a call here must be mirrored in all three.
        serialDescriptor.addElement("formatVersion", false)
        serialDescriptor.addElement("skinApi", false)
        serialDescriptor.addElement("id", false)
        serialDescriptor.addElement("name", false)
        serialDescriptor.addElement("author", false)
        // Only description is registered as optional. For that reason bit 5 (0b000000100000) is
        // left out of the required mask in deserialize.
        serialDescriptor.addElement("description", true)
        serialDescriptor.addElement("versionCode", false)
        serialDescriptor.addElement("versionName", false)
        serialDescriptor.addElement("minAppVersionCode", false)
        serialDescriptor.addElement("entry", false)
        serialDescriptor.addElement("preview", false)
        serialDescriptor.addElement("files", false)
        descriptor = serialDescriptor
    }

    /** Returns serializers for the direct properties represented by this descriptor type. */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Only slot 11 (files), whose type is a List<OesFileDigest>, is taken from OesManifest's
        // own table through .value. The other eleven are built-in Int and String serializers
        // listed in descriptor order.
        val generatedSerializers = OesManifest.`$childSerializers`
        return arrayOf(
                Int.serializer(),
                Int.serializer(),
                String.serializer(),
                String.serializer(),
                String.serializer(),
                String.serializer(),
                Int.serializer(),
                String.serializer(),
                Int.serializer(),
                String.serializer(),
                String.serializer(),
                generatedSerializers[11 /* files */].value,
            )
    }

    /** Deserializes this value through its generated descriptor. */
    override fun deserialize(decoder: Decoder): OesManifest {
        val serialDescriptor: SerialDescriptor = descriptor
        // Every element read below goes through this composite decoder, and endStructure must be
        // called on it after the last element.
        val compositeDecoder = decoder.beginStructure(serialDescriptor)
        val generatedSerializers = OesManifest.`$childSerializers`
        // Bit i records that element i was read, from bit 0 for formatVersion up to bit 11 for
        // files. The Int locals start at 0 and the String and list locals start at null only as
        // placeholders until the mask confirms they were filled.
        var bitMask0 = 0
        var local1: Int = 0
        var local2: Int = 0
        var local3: String? = null
        var local4: String? = null
        var local5: String? = null
        var local6: String? = null
        var local7: Int = 0
        var local8: String? = null
        var local9: Int = 0
        var local10: String? = null
        var local11: String? = null
        var local12: List<OesFileDigest>? = null
        // When the format reports that all elements arrive in descriptor order, the twelve are
        // read straight through with no index lookup. Otherwise the loop below asks for each next
        // index until DECODE_DONE.
        if (compositeDecoder.decodeSequentially()) {
            local1 = compositeDecoder.decodeIntElement(serialDescriptor, 0)
            bitMask0 = bitMask0 or 0b000000000001
            local2 = compositeDecoder.decodeIntElement(serialDescriptor, 1)
            bitMask0 = bitMask0 or 0b000000000010
            local3 = compositeDecoder.decodeStringElement(serialDescriptor, 2)
            bitMask0 = bitMask0 or 0b000000000100
            local4 = compositeDecoder.decodeStringElement(serialDescriptor, 3)
            bitMask0 = bitMask0 or 0b000000001000
            local5 = compositeDecoder.decodeStringElement(serialDescriptor, 4)
            bitMask0 = bitMask0 or 0b000000010000
            local6 = compositeDecoder.decodeStringElement(serialDescriptor, 5)
            bitMask0 = bitMask0 or 0b000000100000
            local7 = compositeDecoder.decodeIntElement(serialDescriptor, 6)
            bitMask0 = bitMask0 or 0b000001000000
            local8 = compositeDecoder.decodeStringElement(serialDescriptor, 7)
            bitMask0 = bitMask0 or 0b000010000000
            local9 = compositeDecoder.decodeIntElement(serialDescriptor, 8)
            bitMask0 = bitMask0 or 0b000100000000
            local10 = compositeDecoder.decodeStringElement(serialDescriptor, 9)
            bitMask0 = bitMask0 or 0b001000000000
            local11 = compositeDecoder.decodeStringElement(serialDescriptor, 10)
            bitMask0 = bitMask0 or 0b010000000000
            // The files element uses the slot-11 serializer cast to the list type, with the
            // current local12 passed as the old value.
            local12 = compositeDecoder.decodeSerializableElement(serialDescriptor, 11, generatedSerializers[11 /* files */].value as KSerializer<List<OesFileDigest>>, local12)
            bitMask0 = bitMask0 or 0b100000000000
        } else {
            var decodeDone = false
            while (!decodeDone) {
                // Elements may arrive in any order and may repeat. A repeated key overwrites the
                // earlier local and sets the same bit again, so duplicates are not rejected here.
                val index: Int = compositeDecoder.decodeElementIndex(serialDescriptor)
                // Any index other than DECODE_DONE and 0 to 11 reaches the else branch and throws
                // UnknownFieldException with that index.
                when (index) {
                    CompositeDecoder.DECODE_DONE -> {
                        decodeDone = true
                    }
                    0 -> {
                        local1 = compositeDecoder.decodeIntElement(serialDescriptor, 0)
                        bitMask0 = bitMask0 or 0b000000000001
                    }
                    1 -> {
                        local2 = compositeDecoder.decodeIntElement(serialDescriptor, 1)
                        bitMask0 = bitMask0 or 0b000000000010
                    }
                    2 -> {
                        local3 = compositeDecoder.decodeStringElement(serialDescriptor, 2)
                        bitMask0 = bitMask0 or 0b000000000100
                    }
                    3 -> {
                        local4 = compositeDecoder.decodeStringElement(serialDescriptor, 3)
                        bitMask0 = bitMask0 or 0b000000001000
                    }
                    4 -> {
                        local5 = compositeDecoder.decodeStringElement(serialDescriptor, 4)
                        bitMask0 = bitMask0 or 0b000000010000
                    }
                    5 -> {
                        local6 = compositeDecoder.decodeStringElement(serialDescriptor, 5)
                        bitMask0 = bitMask0 or 0b000000100000
                    }
                    6 -> {
                        local7 = compositeDecoder.decodeIntElement(serialDescriptor, 6)
                        bitMask0 = bitMask0 or 0b000001000000
                    }
                    7 -> {
                        local8 = compositeDecoder.decodeStringElement(serialDescriptor, 7)
                        bitMask0 = bitMask0 or 0b000010000000
                    }
                    8 -> {
                        local9 = compositeDecoder.decodeIntElement(serialDescriptor, 8)
                        bitMask0 = bitMask0 or 0b000100000000
                    }
                    9 -> {
                        local10 = compositeDecoder.decodeStringElement(serialDescriptor, 9)
                        bitMask0 = bitMask0 or 0b001000000000
                    }
                    10 -> {
                        local11 = compositeDecoder.decodeStringElement(serialDescriptor, 10)
                        bitMask0 = bitMask0 or 0b010000000000
                    }
                    11 -> {
                        local12 = compositeDecoder.decodeSerializableElement(serialDescriptor, 11, generatedSerializers[11 /* files */].value as KSerializer<List<OesFileDigest>>, local12)
                        bitMask0 = bitMask0 or 0b100000000000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the required-field check, so a missing field is reported
        // only after the whole object has been consumed.
        compositeDecoder.endStructure(serialDescriptor)
        // Every element except the optional description is required.
        if (bitMask0 and 0b111111011111 != 0b111111011111) {
            // Example: input without entry leaves bit 9 clear, giving 0b110111111111. ANDed with
            // 0b111111011111 that is 0b110111011111, which differs from the mask, so the seen and
            // required masks are both handed over to report the absent element.
            throwMissingFieldException(bitMask0, 0b111111011111, serialDescriptor)
        }
        // If description never arrived, bit 5 is clear and local6 becomes the empty string. This
        // is the only default applied, and it is the same value serialize leaves out.
        if (bitMask0 and 0b000000100000 == 0) {
            local6 = ""
        }
        // Once the mask check has passed, every required local has been assigned, so none of these
        // !! operators can throw. local6 is non-null either from the input or from the
        // empty-string fallback.
        return OesManifest(
                formatVersion = local1,
                skinApi = local2,
                id = local3!!,
                name = local4!!,
                author = local5!!,
                description = local6!!,
                versionCode = local7,
                versionName = local8!!,
                minAppVersionCode = local9,
                entry = local10!!,
                preview = local11!!,
                files = local12!!,
            )
    }

    /** Serializes this value through its generated descriptor. */
    override fun serialize(encoder: Encoder, value: OesManifest) {
        val serialDescriptor: SerialDescriptor = descriptor
        // Elements are written in index order 0 to 11 through this composite encoder and closed
        // with endStructure at the end.
        val compositeEncoder = encoder.beginStructure(serialDescriptor)
        val generatedSerializers = OesManifest.`$childSerializers`
        val local0: Int = value.formatVersion
        compositeEncoder.encodeIntElement(serialDescriptor, 0, local0)
        val local1: Int = value.skinApi
        compositeEncoder.encodeIntElement(serialDescriptor, 1, local1)
        val local2: String = value.id
        compositeEncoder.encodeStringElement(serialDescriptor, 2, local2)
        val local3: String = value.name
        compositeEncoder.encodeStringElement(serialDescriptor, 3, local3)
        val local4: String = value.author
        compositeEncoder.encodeStringElement(serialDescriptor, 4, local4)
        // description is written only when it is non-empty or when the encoder asks for defaults.
        // For example, an empty description with defaults off is omitted, and deserialize turns
        // that absence back into "".
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || value.description != "") {
            val local5: String = value.description
            compositeEncoder.encodeStringElement(serialDescriptor, 5, local5)
        }
        val local6: Int = value.versionCode
        compositeEncoder.encodeIntElement(serialDescriptor, 6, local6)
        val local7: String = value.versionName
        compositeEncoder.encodeStringElement(serialDescriptor, 7, local7)
        val local8: Int = value.minAppVersionCode
        compositeEncoder.encodeIntElement(serialDescriptor, 8, local8)
        val local9: String = value.entry
        compositeEncoder.encodeStringElement(serialDescriptor, 9, local9)
        val local10: String = value.preview
        compositeEncoder.encodeStringElement(serialDescriptor, 10, local10)
        val local11: List<OesFileDigest> = value.files
        // files uses the same slot-11 serializer as decoding, so the list written here is read
        // back by the matching decodeSerializableElement call.
        compositeEncoder.encodeSerializableElement(serialDescriptor, 11, generatedSerializers[11 /* files */].value as KSerializer<List<OesFileDigest>>, local11)
        compositeEncoder.endStructure(serialDescriptor)
    }
}
