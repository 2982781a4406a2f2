/*
 * Converts CustomerSupportConfig to and from a structure of four optional string elements. The
 * descriptor fixes each element's name and index, and childSerializers, deserialize and serialize
 * all address elements by those same indices. Decoding records which indices were read in a bit
 * mask and passes it to the config's constructor. Encoding skips any element that still holds the
 * empty-string default, unless the format asks for defaults.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object CustomerSupportConfigSerializer : GeneratedSerializer<CustomerSupportConfig> {
    /**
     * Element order here sets indices 0 to 3, which every other method relies on. The true flag
     * marks each element optional, so inputs may leave it out.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.CustomerSupportConfig", this, 4).apply {
        addElement("phone", true)
        addElement("url", true)
        addElement("customerPageHours", true)
        addElement("subscriptionPageHours", true)
    }

    /**
     * The serializers must stay in the descriptor's element order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(), String.serializer(), String.serializer(), String.serializer()
    )

    @Suppress("NAME_SHADOWING")
    override fun deserialize(decoder: Decoder): CustomerSupportConfig {
        val descriptor = descriptor
        val c = decoder.beginStructure(descriptor)
        var phone = ""
        var url = ""
        var customerPageHours = ""
        var subscriptionPageHours = ""
        // Bit i is set once element i is read. For an input holding only url, seen ends as 2 and
        // the other three locals stay empty strings.
        var seen = 0
        // This branch is taken by formats that promise every element in descriptor order. It reads
        // all four elements directly, so all four bits (0xF) are set.
        if (c.decodeSequentially()) {
            phone = c.decodeStringElement(descriptor, 0)
            url = c.decodeStringElement(descriptor, 1)
            customerPageHours = c.decodeStringElement(descriptor, 2)
            subscriptionPageHours = c.decodeStringElement(descriptor, 3)
            seen = 0xF
        } else {
            var continueLoop = true
            while (continueLoop) {
                // decodeElementIndex returns -1 when the structure is exhausted. Any index outside
                // 0 to 3 is rejected with UnknownFieldException.
                when (val index = c.decodeElementIndex(descriptor)) {
                    -1 -> continueLoop = false
                    0 -> { phone = c.decodeStringElement(descriptor, 0); seen = seen or 1 }
                    1 -> { url = c.decodeStringElement(descriptor, 1); seen = seen or 2 }
                    2 -> { customerPageHours = c.decodeStringElement(descriptor, 2); seen = seen or 4 }
                    3 -> { subscriptionPageHours = c.decodeStringElement(descriptor, 3); seen = seen or 8 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Closes the structure opened by beginStructure, keeping the decoder's begin/end pairing.
        c.endStructure(descriptor)
        return CustomerSupportConfig(seen, phone, url, customerPageHours, subscriptionPageHours)
    }

    override fun serialize(encoder: Encoder, value: CustomerSupportConfig) {
        val descriptor = descriptor
        val c = encoder.beginStructure(descriptor)
        // An empty phone is left out of the output unless the format requests defaults; a
        // non-empty phone is always written.
        if (c.shouldEncodeElementDefault(descriptor, 0) || value.phone != "") c.encodeStringElement(descriptor, 0, value.phone)
        if (c.shouldEncodeElementDefault(descriptor, 1) || value.url != "") c.encodeStringElement(descriptor, 1, value.url)
        if (c.shouldEncodeElementDefault(descriptor, 2) || value.customerPageHours != "") c.encodeStringElement(descriptor, 2, value.customerPageHours)
        if (c.shouldEncodeElementDefault(descriptor, 3) || value.subscriptionPageHours != "") c.encodeStringElement(descriptor, 3, value.subscriptionPageHours)
        c.endStructure(descriptor)
    }
}
