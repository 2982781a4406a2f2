/*
 * Encodes and decodes RewardAdOrderRequestDto with requestId and sceneCode as required strings and
 * sourceRewardInstanceId as an optional nullable string. Serialize always writes the two required
 * elements, and writes the third only when it is non-null or the format encodes defaults.
 * Deserialize records each element it reads as a bit in a mask. Before building the DTO, it throws
 * a missing-field exception unless the bits for both required elements are set. The descriptor,
 * childSerializers and both methods share the same element indices 0 to 2.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package reward

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object RewardAdOrderRequestDtoSerializer : GeneratedSerializer<RewardAdOrderRequestDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.reward.RewardAdOrderRequestDto", this, 3).apply {
            // Only sourceRewardInstanceId is flagged optional; the other two elements must be
            // present for deserialize to succeed.
            addElement("requestId", false)
            addElement("sceneCode", false)
            addElement("sourceRewardInstanceId", true)
        }

    override fun childSerializers() = arrayOf<KSerializer<*>>(
        String.serializer(),
        String.serializer(),
        String.serializer().nullable
    )

    override fun serialize(encoder: Encoder, value: RewardAdOrderRequestDto) {
        encoder.encodeStructure(descriptor) {
            // The two required strings are written unconditionally with no null check, since the
            // DTO types them as non-null.
            encodeStringElement(descriptor, 0,value.requestId)
            encodeStringElement(descriptor, 1,value.sceneCode)
            if (shouldEncodeElementDefault(descriptor, 2) || value.sourceRewardInstanceId != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.sourceRewardInstanceId)
            }
        }
    }

    override fun deserialize(decoder: Decoder): RewardAdOrderRequestDto {
        return decoder.decodeStructure(descriptor) {
            var requestId: String? = null
            var sceneCode: String? = null
            var sourceRewardInstanceId: String? = null
            // Bits 0x1, 0x2 and 0x4 record that requestId, sceneCode and sourceRewardInstanceId,
            // respectively, were read.
            var mask: Int = 0
            if (decodeSequentially()) {
                requestId = decodeStringElement(descriptor, 0)
                sceneCode = decodeStringElement(descriptor, 1)
                sourceRewardInstanceId = decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
                // A sequential format supplies all three elements, so every bit is set and the
                // required check below passes.
                mask = 0x7
            } else {
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            requestId = decodeStringElement(descriptor, 0)
                            mask = mask or 0x1
                        }
                        1 -> {
                            sceneCode = decodeStringElement(descriptor, 1)
                            mask = mask or 0x2
                        }
                        2 -> {
                            sourceRewardInstanceId = decodeNullableSerializableElement(descriptor, 2, String.serializer(), sourceRewardInstanceId)
                            mask = mask or 0x4
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            // requestId and sceneCode are required
            if ((mask and 0x3) != 0x3) {
                // For input carrying only requestId, mask is 0x1, and 0x1 and 0x3 gives 0x1, so
                // this call reports sceneCode as missing, using the element names from the
                // descriptor.
                throwMissingFieldException(mask, 0x3, descriptor)
            }
            // The mask check guarantees that both required locals were assigned by
            // decodeStringElement, which returns non-null strings, so the !! assertions cannot
            // fail here.
            RewardAdOrderRequestDto(
                requestId = requestId!!,
                sceneCode = sceneCode!!,
                sourceRewardInstanceId = sourceRewardInstanceId
            )
        }
    }
}
