/*
 * Encodes and decodes PayRefundRequestDto as a structure with a required orderNo string and an
 * optional, nullable reason. Element indices from the descriptor (0 for orderNo, 1 for reason) are
 * shared by serialize and deserialize, so reordering one means reordering all. A null reason is
 * left out on write unless the format asks for defaults, and an absent reason reads back as null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.serializer

/**
 * 退款请求参数
 */
@OptIn(InternalSerializationApi::class)
object PayRefundRequestSerializer : GeneratedSerializer<PayRefundRequestDto> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.example.newime.core.data.remote.PayRefundRequestDto") {
            element("orderNo", serialDescriptor<String>(), isOptional = false)
            // Optional with a default of null, which matches the skip in serialize.
            element("reason", serialDescriptor<String?>(), isOptional = true)
        }

    /**
     * The second serializer is nullable because reason may be null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer().nullable)

    override fun serialize(encoder: Encoder, value: PayRefundRequestDto) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.orderNo)
            // shouldEncodeElementDefault is true only when the format is configured to encode
            // defaults; otherwise a null reason is left out entirely and only orderNo is written.
            if (shouldEncodeElementDefault(descriptor, 1) || value.reason != null) {
                encodeNullableSerializableElement(descriptor, 1, serializer<String?>(), value.reason)
            }
        }
    }

    /**
     * If orderNo never arrives its local stays null and the !! at construction throws
     * NullPointerException.
     */
    override fun deserialize(decoder: Decoder): PayRefundRequestDto = decoder.decodeStructure(descriptor) {
        var orderNo: String? = null
        var reason: String? = null
        var seen0 = 0
        if (decodeSequentially()) {
            orderNo = decodeStringElement(descriptor, 0)
            seen0 = seen0 or 0x1
            // The final argument is the previous value passed to the nullable decoder; here
            // nothing has been read yet, so it is null.
            reason = decodeNullableSerializableElement(descriptor, 1, serializer<String?>(), null)
            seen0 = seen0 or 0x2
        } else {
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        orderNo = decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 0x1
                    }
                    1 -> {
                        // Passing the current reason as the previous value lets a repeated element
                        // see what was read before it.
                        reason = decodeNullableSerializableElement(descriptor, 1, serializer<String?>(), reason)
                        seen0 = seen0 or 0x2
                    }
                    DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // reason stays null when the element never appears.
        PayRefundRequestDto(
            orderNo = orderNo!!,
            reason = reason,
        )
    }
}
