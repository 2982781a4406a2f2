/*
 * Serializer for PaySubmitResponseDto's eight optional elements: three nullable order strings, a
 * Double amount, three payment strings and a JsonObject payload. Decoding reads either in one
 * sequential pass or by index into local defaults. It then builds the DTO, turning a missing
 * payload into an empty JsonObject. Encoding writes an element only when it differs from its
 * default or the format asks for defaults. Element indexes 0 to 7 must agree across the
 * descriptor, childSerializers, deserialize and serialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonObject

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object PaySubmitResponseDtoSerializer : GeneratedSerializer<PaySubmitResponseDto> {
    /**
     * Element names are the wire keys, and each is optional, so input lacking any of them still
     * decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.PaySubmitResponseDto", this, 8).also {
        it.addElement("orderNo", isOptional = true)
        it.addElement("externalOrderNo", isOptional = true)
        it.addElement("externalAgreementNo", isOptional = true)
        it.addElement("amount", isOptional = true)
        it.addElement("paymentChannel", isOptional = true)
        it.addElement("payOption", isOptional = true)
        it.addElement("paymentType", isOptional = true)
        it.addElement("paymentPayload", isOptional = true)
    }

    /**
     * Serializer kinds follow indexes 0 to 7: only the three order-number elements accept null,
     * amount is a Double and the last is a JsonObject.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val nullableString = String.serializer().nullable
        return arrayOf(
            nullableString,
            nullableString,
            nullableString,
            Double.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            JsonObject.serializer(),
        )
    }

    /**
     * Both decode paths fill the same eight locals before one constructor call, so they must cover
     * every index the same way.
     */
    override fun deserialize(decoder: Decoder): PaySubmitResponseDto {
        val descriptor = this.descriptor
        val decoder = decoder.beginStructure(descriptor)
        var paymentChannel: String
        var paymentType: String
        var paymentPayload: JsonObject?
        var amount: Double
        var externalAgreementNo: String?
        var externalOrderNo: String?
        var orderNo: String?
        var payOption: String
        // The sequential path trusts the format to supply all eight elements in order, so no
        // defaults are needed.
        if (decoder.decodeSequentially()) {
            val string = String.serializer()
            orderNo = decoder.decodeNullableSerializableElement(descriptor, 0, string, null)
            externalOrderNo = decoder.decodeNullableSerializableElement(descriptor, 1, string, null)
            externalAgreementNo = decoder.decodeNullableSerializableElement(descriptor, 2, string, null)
            // Primitive elements use the typed decode calls, which take no previous value.
            amount = decoder.decodeDoubleElement(descriptor, 3)
            paymentChannel = decoder.decodeStringElement(descriptor, 4)
            payOption = decoder.decodeStringElement(descriptor, 5)
            paymentType = decoder.decodeStringElement(descriptor, 6)
            paymentPayload = decoder.decodeSerializableElement(descriptor, 7, JsonObject.serializer(), null)
        } else {
            var decoding = true
            // Loop defaults: null for the order numbers, 0.0 for amount, empty strings for the
            // payment fields and a null payload until one is read.
            var externalAgreementNo2: String? = null
            var externalOrderNo2: String? = null
            var orderNo2: String? = null
            var amount2 = 0.0
            var paymentChannel2 = ""
            var paymentType2 = ""
            var payOption2 = ""
            var paymentPayload2: JsonObject? = null
            while (decoding) {
                val index = decoder.decodeElementIndex(descriptor)
                // -1 (DECODE_DONE) stops the loop; an index outside 0..7 throws
                // UnknownFieldException.
                when (index) {
                    -1 -> decoding = false
                    0 -> {
                        // The nullable decode call accepts an explicit null for this element, and
                        // the earlier value is passed along as the previous value.
                        orderNo2 = decoder.decodeNullableSerializableElement(
                            descriptor,
                            0,
                            String.serializer(),
                            orderNo2
                        )
                    }

                    1 -> {
                        externalOrderNo2 = decoder.decodeNullableSerializableElement(
                            descriptor,
                            1,
                            String.serializer(),
                            externalOrderNo2
                        )
                    }

                    2 -> {
                        externalAgreementNo2 = decoder.decodeNullableSerializableElement(
                            descriptor,
                            2,
                            String.serializer(),
                            externalAgreementNo2
                        )
                    }

                    3 -> {
                        // A repeated amount key simply replaces the earlier value, because
                        // primitive reads ignore what came before.
                        amount2 = decoder.decodeDoubleElement(descriptor, 3)
                    }

                    4 -> {
                        paymentChannel2 = decoder.decodeStringElement(descriptor, 4)
                    }

                    5 -> {
                        payOption2 = decoder.decodeStringElement(descriptor, 5)
                    }

                    6 -> {
                        paymentType2 = decoder.decodeStringElement(descriptor, 6)
                    }

                    7 -> {
                        // The payload uses the non-nullable decode call, passing the earlier
                        // payload as the previous value.
                        paymentPayload2 = decoder.decodeSerializableElement(
                            descriptor,
                            7,
                            JsonObject.serializer(),
                            paymentPayload2
                        )
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
            // Copying the loop locals into the outer vars lets both paths reach the constructor
            // with every value assigned.
            paymentChannel = paymentChannel2
            payOption = payOption2
            externalAgreementNo = externalAgreementNo2
            externalOrderNo = externalOrderNo2
            amount = amount2
            orderNo = orderNo2
            paymentType = paymentType2
            paymentPayload = paymentPayload2
        }
        // endStructure closes the object after the last element, whichever decode path ran.
        decoder.endStructure(descriptor)
        // Fields missing from the input keep the DTO defaults.
        return PaySubmitResponseDto(
            orderNo = orderNo,
            externalOrderNo = externalOrderNo,
            externalAgreementNo = externalAgreementNo,
            amount = amount,
            paymentChannel = paymentChannel,
            payOption = payOption,
            paymentType = paymentType,
            paymentPayload = paymentPayload ?: JsonObject(emptyMap()),
        )
    }

    /**
     * Each element is checked against its default separately, so any mix of present and absent
     * keys can be written.
     */
    override fun serialize(encoder: Encoder, value: PaySubmitResponseDto) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        // A null order number counts as the default and is skipped; e.g. orderNo = null with
        // default encoding off writes no orderNo key.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.orderNo != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.orderNo)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.externalOrderNo != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.externalOrderNo)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.externalAgreementNo != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.externalAgreementNo)
        }
        // compareTo is used rather than ==. 0.0 is skipped, but -0.0 compares below 0.0 and NaN
        // above it, so both are written.
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.amount.compareTo(0.0) != 0) {
            composite.encodeDoubleElement(descriptor, 3, value.amount)
        }
        // The three payment strings treat an empty string as the default; paymentChannel = "" is
        // omitted, while "x" is written.
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.paymentChannel != "") {
            composite.encodeStringElement(descriptor, 4, value.paymentChannel)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.payOption != "") {
            composite.encodeStringElement(descriptor, 5, value.payOption)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.paymentType != "") {
            composite.encodeStringElement(descriptor, 6, value.paymentType)
        }
        // A payload equal to an empty JsonObject counts as the default, so {} is omitted and
        // {"a":1} is written.
        if (composite.shouldEncodeElementDefault(descriptor, 7) || value.paymentPayload != JsonObject(emptyMap())) {
            composite.encodeSerializableElement(descriptor, 7, JsonObject.serializer(), value.paymentPayload)
        }
        composite.endStructure(descriptor)
    }
}
