/*
 * Reads and writes a CustomerServiceFaq's title and url with kotlinx.serialization, using indices
 * 0 and 1 from the descriptor at every step. Both fields start as empty strings, matching the data
 * class defaults. A missing field therefore decodes to "", and an empty field is omitted on write
 * unless the format requests defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object CustomerServiceFaqSerializer : GeneratedSerializer<CustomerServiceFaq> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.valmetia.newime.core.data.CustomerServiceFaq"
    ) {
        element("title", String.serializer().descriptor, isOptional = true)
        element("url", String.serializer().descriptor, isOptional = true)
    }

    /**
     * Order must match the descriptor: title's serializer first, then url's.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer())
    }

    override fun deserialize(decoder: Decoder): CustomerServiceFaq {
        val composite = decoder.beginStructure(descriptor)
        var title = ""
        var url = ""

        // In sequential mode both strings are read by position, so title and url are always both
        // read.
        if (composite.decodeSequentially()) {
            // Elements arrive in declaration order, no index lookup needed
            title = composite.decodeStringElement(descriptor, 0)
            url = composite.decodeStringElement(descriptor, 1)
        } else {
            var isRunning = true
            while(isRunning) {
                // Keyed input may give the fields in any order, and a repeated key keeps the last
                // value. -1 ends the loop, and any other unknown index throws
                // UnknownFieldException.
                when(val index = composite.decodeElementIndex(descriptor)) {
                    0 -> {
                        title = composite.decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        url = composite.decodeStringElement(descriptor, 1)
                    }
                    -1 -> isRunning = false
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)
        return CustomerServiceFaq(title, url)
    }

    override fun serialize(encoder: Encoder, value: CustomerServiceFaq) {
        val composite = encoder.beginStructure(descriptor)

        // Example: CustomerServiceFaq("Refunds", "") under a format without default encoding
        // writes only title. Decoding that output restores url as "".
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.title != "") {
            composite.encodeStringElement(descriptor, 0, value.title)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.url != "") {
            composite.encodeStringElement(descriptor, 1, value.url)
        }

        composite.endStructure(descriptor)
    }
}
