/*
 * Converts DoubaoRequestBody to and from a two-element structure named "user" and "req_params",
 * passing each element to its own serializer. The descriptor fixes the indices that both
 * directions use: 0 for the user and 1 for the request params. Decoding reads the elements either
 * in sequence or by index and records each one it sees in a bit mask. It then rejects the input if
 * either element is missing, before it builds the body.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package speech

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

internal object DoubaoRequestBodySerializer : GeneratedSerializer<DoubaoRequestBody> {
    /**
     * Element indices here must match the literal indices used in deserialize, serialize and
     * childSerializers; reordering one breaks the others.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.speech.DoubaoRequestBody", this, 2).apply {
            addElement("user", isOptional = false)
            addElement("req_params", isOptional = false)
        }

    /**
     * Listed in descriptor index order: user first, then request params.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        DoubaoUser.serializer(),
        DoubaoRequestParamsSerializer,
    )

    override fun deserialize(decoder: Decoder): DoubaoRequestBody {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit 0 marks the user and bit 1 marks the request params; input with only "user" leaves
        // 0b01, which fails the check below.
        var seenMask = 0
        var user: DoubaoUser? = null
        var reqParams: DoubaoRequestParams? = null
        // In sequential mode both elements are read in index order with no key lookup, so the mask
        // is set to 0b11 outright.
        if (input.decodeSequentially()) {
            user = input.decodeSerializableElement(descriptor, 0, DoubaoUser.serializer())
            reqParams = input.decodeSerializableElement(descriptor, 1, DoubaoRequestParamsSerializer)
            seenMask = 0b11
        } else {
            var finished = false
            while (!finished) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    0 -> {
                        // Any user decoded earlier for a repeated key is passed in as the previous
                        // value.
                        user = input.decodeSerializableElement(descriptor, 0, DoubaoUser.serializer(), user)
                        seenMask = seenMask or 0b1
                    }
                    1 -> {
                        reqParams = input.decodeSerializableElement(descriptor, 1, DoubaoRequestParamsSerializer, reqParams)
                        seenMask = seenMask or 0b10
                    }
                    CompositeDecoder.DECODE_DONE -> finished = true
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        // Ends the structure before validation, so a missing field is reported only after the
        // whole object has been consumed.
        input.endStructure(descriptor)
        // Both elements are required.
        if (0b11 != (seenMask and 0b11)) {
            throwMissingFieldException(seenMask, 0b11, descriptor)
        }
        // The mask check above guarantees both values were assigned, so these non-null assertions
        // cannot fail here.
        val value = DoubaoRequestBody(
            user = user!!,
            reqParams = reqParams!!,
        )

        return value
    }

    /**
     * Always writes both elements, user first, in descriptor order.
     */
    override fun serialize(encoder: Encoder, value: DoubaoRequestBody) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, DoubaoUser.serializer(), value.user)
        output.encodeSerializableElement(descriptor, 1, DoubaoRequestParamsSerializer, value.reqParams)
        output.endStructure(descriptor)
    }
}
