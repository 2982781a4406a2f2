/*
 * Converts SubscriptionStatusResponseDto to and from a structured format with four optional
 * elements: a Boolean, an Int and two nullable strings. The descriptor fixes indices 0 to 3, and
 * childSerializers, deserialize and serialize must keep that same order. The two strings go
 * through a nullable String serializer, so an explicit null in the input decodes to null instead
 * of failing. When encoding, null is treated as the default.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@OptIn(InternalSerializationApi::class)
object SubscriptionStatusResponseDtoSerializer : GeneratedSerializer<SubscriptionStatusResponseDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.SubscriptionStatusResponseDto", this, 4).apply {
            addElement("subscribed", true)
            addElement("vipLevel", true)
            addElement("vipStartTime", true)
            addElement("vipEndTime", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Boolean.serializer(),
            Int.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
        )
    }

    override fun deserialize(decoder: Decoder): SubscriptionStatusResponseDto {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        // Locals start at false, 0 and null. An element that is skipped keeps its start value and
        // leaves its mask bit clear.
        var subscribed = false
        var vipLevel = 0
        var vipStartTime: String? = null
        var vipEndTime: String? = null
        var bitMask = 0

        // Sequential formats deliver every element in order, so the mask becomes 15, with all four
        // bits set.
        if (composite.decodeSequentially()) {
            subscribed = composite.decodeBooleanElement(desc, 0)
            vipLevel = composite.decodeIntElement(desc, 1)
            vipStartTime = composite.decodeNullableSerializableElement(desc, 2, String.serializer(), null) as String?
            vipEndTime = composite.decodeNullableSerializableElement(desc, 3, String.serializer(), null) as String?
            bitMask = 15
        } else {
            var flag = true
            while (flag) {
                // Each index read sets bit 1 shl index, so input with only vipLevel and vipEndTime
                // gives 2 or 8 = 10. The value -1 ends the loop, and any other index throws
                // UnknownFieldException.
                when (val index = composite.decodeElementIndex(desc)) {
                    -1 -> flag = false
                    0 -> { subscribed = composite.decodeBooleanElement(desc, 0); bitMask = bitMask or 1 }
                    1 -> { vipLevel = composite.decodeIntElement(desc, 1); bitMask = bitMask or 2 }
                    2 -> { vipStartTime = composite.decodeNullableSerializableElement(desc, 2, String.serializer(), vipStartTime) as String?; bitMask = bitMask or 4 }
                    3 -> { vipEndTime = composite.decodeNullableSerializableElement(desc, 3, String.serializer(), vipEndTime) as String?; bitMask = bitMask or 8 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(desc)
        // The mask comes first, followed by the fields in index order.
        return SubscriptionStatusResponseDto(
            bitMask,
            subscribed,
            vipLevel,
            vipStartTime,
            vipEndTime,
        )
    }

    override fun serialize(encoder: Encoder, value: SubscriptionStatusResponseDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // subscribed is written only when it is true or when the format encodes defaults, so false
        // is omitted by default. A vipLevel of 0 and null times drop out in the same way.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.subscribed) {
            composite.encodeBooleanElement(desc, 0, value.subscribed)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.vipLevel != 0) {
            composite.encodeIntElement(desc, 1, value.vipLevel)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.vipStartTime != null) {
            composite.encodeNullableSerializableElement(desc, 2, String.serializer(), value.vipStartTime)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.vipEndTime != null) {
            composite.encodeNullableSerializableElement(desc, 3, String.serializer(), value.vipEndTime)
        }
        composite.endStructure(desc)
    }
}
