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
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Hand-written serializer for WeeklyPurchaseConfirmation with eight strings and one Long; unlike
 * the other serializers, every element is required and every field is always written.
 */
object WeeklyActivityPurchaseConfirmationSerializer : GeneratedSerializer<WeeklyPurchaseConfirmation> {
    /**
     * Element indices 0 to 8 here must line up with childSerializers, both decode branches,
     * serialize and the positional constructor call.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.WeeklyActivityPurchaseConfirmation", this, 9).apply {
        // false marks the element as required, so the descriptor tells formats that the key has no
        // default.
        addElement("requestId", false)
        addElement("ownerKey", false)
        addElement("planId", false)
        addElement("planFingerprint", false)
        addElement("payOption", false)
        addElement("productCode", false)
        addElement("agreementVersion", false)
        addElement("serviceAgreementVersion", false)
        addElement("agreedAtMillis", false)
    }

    /**
     * The Long at index 8 is the only non-string slot; it must stay at that position to match
     * decodeLongElement and encodeLongElement.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer, // requestId
            StringSerializer, // ownerKey
            StringSerializer, // planId
            StringSerializer, // planFingerprint
            StringSerializer, // payOption
            StringSerializer, // productCode
            StringSerializer, // agreementVersion
            StringSerializer, // serviceAgreementVersion
            LongSerializer,   // agreedAtMillis
        )
    }

    override fun deserialize(decoder: Decoder): WeeklyPurchaseConfirmation {
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        // Strings start as null, and any one still null after decoding makes the !! below throw
        // NullPointerException.
        var requestId: String? = null
        var ownerKey: String? = null
        var planId: String? = null
        var planFingerprint: String? = null
        var payOption: String? = null
        var productCode: String? = null
        var agreementVersion: String? = null
        var serviceAgreementVersion: String? = null
        // agreedAtMillis has no null marker and stays 0 when the input lacks index 8.
        var agreedAtMillis = 0L

        // Sequential path for decoders that promise all nine elements in declared order, so every
        // variable is set.
        if (compositeDecoder.decodeSequentially()) {
            requestId = compositeDecoder.decodeStringElement(descriptor, 0)
            ownerKey = compositeDecoder.decodeStringElement(descriptor, 1)
            planId = compositeDecoder.decodeStringElement(descriptor, 2)
            planFingerprint = compositeDecoder.decodeStringElement(descriptor, 3)
            payOption = compositeDecoder.decodeStringElement(descriptor, 4)
            productCode = compositeDecoder.decodeStringElement(descriptor, 5)
            agreementVersion = compositeDecoder.decodeStringElement(descriptor, 6)
            serviceAgreementVersion = compositeDecoder.decodeStringElement(descriptor, 7)
            agreedAtMillis = compositeDecoder.decodeLongElement(descriptor, 8)
        } else {
            var done = false
            // Keyed path: indices arrive in any order until DECODE_DONE. An index beyond 8 raises
            // UnknownFieldException, and a repeated key overwrites the earlier value.
            while (!done) {
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> requestId = compositeDecoder.decodeStringElement(descriptor, 0)
                    1 -> ownerKey = compositeDecoder.decodeStringElement(descriptor, 1)
                    2 -> planId = compositeDecoder.decodeStringElement(descriptor, 2)
                    3 -> planFingerprint = compositeDecoder.decodeStringElement(descriptor, 3)
                    4 -> payOption = compositeDecoder.decodeStringElement(descriptor, 4)
                    5 -> productCode = compositeDecoder.decodeStringElement(descriptor, 5)
                    6 -> agreementVersion = compositeDecoder.decodeStringElement(descriptor, 6)
                    7 -> serviceAgreementVersion = compositeDecoder.decodeStringElement(descriptor, 7)
                    8 -> agreedAtMillis = compositeDecoder.decodeLongElement(descriptor, 8)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the null checks, so the decoder finishes the object even
        // when a field turns out to be missing.
        compositeDecoder.endStructure(descriptor)
        // Example: input with requestId but no productCode leaves productCode null, and
        // productCode!! throws here, so no partial confirmation is returned.
        return WeeklyPurchaseConfirmation(
            requestId!!, ownerKey!!, planId!!, planFingerprint!!,
            payOption!!, productCode!!, agreementVersion!!,
            serviceAgreementVersion!!, agreedAtMillis,
        )
    }

    /**
     * Writes all nine elements unconditionally and in index order, with no
     * shouldEncodeElementDefault check, since none of them is declared optional.
     */
    override fun serialize(encoder: Encoder, value: WeeklyPurchaseConfirmation) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeStringElement(descriptor, 0, value.requestId)
        compositeEncoder.encodeStringElement(descriptor, 1, value.ownerKey)
        compositeEncoder.encodeStringElement(descriptor, 2, value.planId)
        compositeEncoder.encodeStringElement(descriptor, 3, value.planFingerprint)
        compositeEncoder.encodeStringElement(descriptor, 4, value.payOption)
        compositeEncoder.encodeStringElement(descriptor, 5, value.productCode)
        compositeEncoder.encodeStringElement(descriptor, 6, value.agreementVersion)
        compositeEncoder.encodeStringElement(descriptor, 7, value.serviceAgreementVersion)
        // The timestamp is written with encodeLongElement to match LongSerializer at index 8 in
        // childSerializers.
        compositeEncoder.encodeLongElement(descriptor, 8, value.agreedAtMillis)
        compositeEncoder.endStructure(descriptor)
    }
}
