/*
 * Maps PaySubmitRequestDto to a two-element structure: packageCode at index 0, then productCode at
 * index 1. Both elements are required. deserialize records each index it reads in a bit mask and
 * throws a missing-field error unless both bits are set, while serialize always writes both. The
 * descriptor, childSerializers and both methods share the same index order, so any change to the
 * fields must be made in all four places together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object PaySubmitRequestDtoSerializer : GeneratedSerializer<PaySubmitRequestDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.PaySubmitRequestDto", this, 2).apply {
            addElement("packageCode", false)
            addElement("productCode", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
    )

    override fun deserialize(decoder: Decoder): PaySubmitRequestDto {
        val descriptor = descriptor
        val structuredDecoder = decoder.beginStructure(descriptor)
        var packageCode: String? = null
        var productCode: String? = null
        // Bit mask of the elements that were read.
        var seen = 0
        // Formats that guarantee complete, in-order input take this path, so both bits are set at
        // once (1 or 2 = 3).
        if (structuredDecoder.decodeSequentially()) {
            packageCode = structuredDecoder.decodeStringElement(descriptor, 0)
            productCode = structuredDecoder.decodeStringElement(descriptor, 1)
            seen = 3
        } else {
            var decoding = true
            while (decoding) {
                // Keys may arrive in any order. A repeated key overwrites the earlier value and
                // sets the same bit again.
                when (val index = structuredDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> {
                        packageCode = structuredDecoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        productCode = structuredDecoder.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        structuredDecoder.endStructure(descriptor)
        // Example: input that has only packageCode leaves seen = 1, and 1 and 3 = 1, which is not
        // 3, so the exception is thrown for productCode.
        if ((seen and 3) != 3) {
            throwMissingFieldException(seen, 3, descriptor)
        }
        // Both values are non-null here, because the mask check above guarantees that each one was
        // assigned.
        return PaySubmitRequestDto(
            packageCode = packageCode!!,
            productCode = productCode!!,
        )
    }

    override fun serialize(encoder: Encoder, value: PaySubmitRequestDto) {
        val descriptor = descriptor
        val structuredEncoder = encoder.beginStructure(descriptor)
        structuredEncoder.encodeStringElement(descriptor, 0, value.packageCode)
        structuredEncoder.encodeStringElement(descriptor, 1, value.productCode)
        structuredEncoder.endStructure(descriptor)
    }
}
