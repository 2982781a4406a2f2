// The serializer is written against the library's generated-code classes, which are not public API.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Hand-written serializer for MemberPurchaseBenefit with three string elements; descriptor indices
 * 0 to 2, childSerializers, deserialize and serialize must stay in the same order, because each
 * refers to an element only by its index.
 */
object MemberPurchaseBenefitSerializer : GeneratedSerializer<MemberPurchaseBenefit> {
    /**
     * All three elements are marked optional, so a decoder may leave any of them out and the
     * matching field keeps its empty-string start value.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.MemberPurchaseBenefit", this, 3).apply {
        addElement("title", true)
        addElement("icon", true)
        addElement("imageUrl", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer, StringSerializer, StringSerializer)
    }

    override fun deserialize(decoder: Decoder): MemberPurchaseBenefit {
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        // Empty strings are the values used for absent elements, and serialize treats the same
        // empty string as the default it may skip.
        var title = ""
        var icon = ""
        var imageUrl = ""

        // Fast path, taken when the decoder promises every element in declared order, so no index
        // lookup is needed.
        if (compositeDecoder.decodeSequentially()) {
            title = compositeDecoder.decodeStringElement(descriptor, 0)
            icon = compositeDecoder.decodeStringElement(descriptor, 1)
            imageUrl = compositeDecoder.decodeStringElement(descriptor, 2)
        } else {
            var done = false
            while (!done) {
                // Elements may arrive in any order or be missing; any index other than 0, 1 or 2
                // raises UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> title = compositeDecoder.decodeStringElement(descriptor, 0)
                    1 -> icon = compositeDecoder.decodeStringElement(descriptor, 1)
                    2 -> imageUrl = compositeDecoder.decodeStringElement(descriptor, 2)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        return MemberPurchaseBenefit(title, icon, imageUrl)
    }

    override fun serialize(encoder: Encoder, value: MemberPurchaseBenefit) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // An empty title is written only when the encoder asks for defaults. Otherwise a benefit
        // with an empty title and icon "a" is written with just its icon, and decoding restores
        // the empty title, so the value still round-trips.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.title != "") {
            compositeEncoder.encodeStringElement(descriptor, 0, value.title)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.icon != "") {
            compositeEncoder.encodeStringElement(descriptor, 1, value.icon)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.imageUrl != "") {
            compositeEncoder.encodeStringElement(descriptor, 2, value.imageUrl)
        }
        compositeEncoder.endStructure(descriptor)
    }
}
