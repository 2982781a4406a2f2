/*
 * Encodes and decodes JuliangAttributionRequestDto as a structure of two required strings,
 * packageCode and customerActiveTime. The descriptor fixes each element's name and index, and
 * serialize and deserialize both address fields by those indices, so the three must change
 * together. Decoding takes one of two paths: sequential reading when the format allows it, or an
 * index-driven loop that accepts elements in any order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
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

/**
 * 巨量归因上报参数
 */
@OptIn(InternalSerializationApi::class)
object JuliangAttributionRequestSerializer : GeneratedSerializer<JuliangAttributionRequestDto> {
    /**
     * Index 0 is packageCode and index 1 is customerActiveTime, and every method below relies on
     * these positions.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.example.newime.core.data.remote.JuliangAttributionRequestDto") {
            element("packageCode", serialDescriptor<String>(), isOptional = false)
            element("customerActiveTime", serialDescriptor<String>(), isOptional = false)
        }

    /**
     * Order must match the descriptor's elements, one String serializer per index.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer())

    override fun serialize(encoder: Encoder, value: JuliangAttributionRequestDto) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.packageCode)
            encodeStringElement(descriptor, 1, value.customerActiveTime)
        }
    }

    /**
     * If either element is absent its local stays null, so the !! at construction throws
     * NullPointerException.
     */
    override fun deserialize(decoder: Decoder): JuliangAttributionRequestDto = decoder.decodeStructure(descriptor) {
        var packageCode: String? = null
        var customerActiveTime: String? = null
        // Bit 0x1 marks packageCode and 0x2 marks customerActiveTime, so reading both yields 0x3.
        var seen0 = 0
        // Sequential mode applies when the decoder guarantees descriptor order, so both elements
        // are read directly without index lookup.
        if (decodeSequentially()) {
            packageCode = decodeStringElement(descriptor, 0)
            seen0 = seen0 or 0x1
            customerActiveTime = decodeStringElement(descriptor, 1)
            seen0 = seen0 or 0x2
        } else {
            while (true) {
                // decodeElementIndex returns the next present element's index in whatever order
                // the input holds, for example 1 before 0.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        packageCode = decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 0x1
                    }
                    1 -> {
                        customerActiveTime = decodeStringElement(descriptor, 1)
                        seen0 = seen0 or 0x2
                    }
                    // DECODE_DONE ends the loop, and any index other than 0 or 1 raises
                    // UnknownFieldException.
                    DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        JuliangAttributionRequestDto(
            packageCode = packageCode!!,
            customerActiveTime = customerActiveTime!!,
        )
    }
}
