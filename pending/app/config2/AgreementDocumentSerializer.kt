/*
 * Converts an agreement document's five fields (title, label, url, version, requiresAcceptance) to
 * and from any kotlinx.serialization format. The descriptor gives each field an index from 0 to 4,
 * and both deserialize and serialize address fields by those indices. So the descriptor,
 * childSerializers and both element ladders must stay in the same order. Reading starts from empty
 * strings and false, so a field absent from the input keeps that value. Writing skips a field that
 * holds that same value unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import app.config2.AgreementDocuments.Document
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
object AgreementDocumentSerializer : GeneratedSerializer<Document> {

    /**
     * All five elements are optional, so a decoder accepts input that lacks any of them. Formats
     * see the serial name given here, not this object's Kotlin name.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.valmetia.newime.core.data.AgreementDocuments.Document"
    ) {
        element("title", String.serializer().descriptor, isOptional = true)
        element("label", String.serializer().descriptor, isOptional = true)
        element("url", String.serializer().descriptor, isOptional = true)
        element("version", String.serializer().descriptor, isOptional = true)
        element("requiresAcceptance", Boolean.serializer().descriptor, isOptional = true)
    }

    /**
     * Entry i of this array serves descriptor element i, so reordering one without the other pairs
     * a field with the wrong serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Boolean.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): Document {
        val composite = decoder.beginStructure(descriptor)
        var title = ""
        var label = ""
        var url = ""
        var version = ""
        var requiresAcceptance = false

        // Only when the decoder reports that every element comes in declared order is each index
        // read once, by position, with no lookup. In that mode all five fields are read.
        if (composite.decodeSequentially()) {
            // Elements arrive in declaration order, no index lookup needed
            title = composite.decodeStringElement(descriptor, 0)
            label = composite.decodeStringElement(descriptor, 1)
            url = composite.decodeStringElement(descriptor, 2)
            version = composite.decodeStringElement(descriptor, 3)
            requiresAcceptance = composite.decodeBooleanElement(descriptor, 4)
        } else {
            var isRunning = true
            while(isRunning) {
                // Fields may arrive in any order or not at all, and a repeated field overwrites
                // the earlier value. -1 marks the end of the object, and any index outside 0 to 4
                // is rejected.
                when(val index: Int = composite.decodeElementIndex(descriptor)) {
                    0 -> {
                        title = composite.decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        label = composite.decodeStringElement(descriptor, 1)
                    }
                    2 -> {
                        url = composite.decodeStringElement(descriptor, 2)
                    }
                    3 -> {
                        version = composite.decodeStringElement(descriptor, 3)
                    }
                    4 -> {
                        requiresAcceptance = composite.decodeBooleanElement(descriptor, 4)
                    }
                    -1 -> isRunning = false
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // The structure is closed before the Document is built, so the format can consume or check
        // the end of the object first.
        composite.endStructure(descriptor)
        return Document(title, label, url, version, requiresAcceptance)
    }

    override fun serialize(encoder: Encoder, value: Document) {
        val composite = encoder.beginStructure(descriptor)

        // Example: with a title of "" and a format that does not encode defaults, the title is
        // left out entirely. It reads back as "" through deserialize's starting value.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.title != "") {
            composite.encodeStringElement(descriptor, 0, value.title)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.label != "") {
            composite.encodeStringElement(descriptor, 1, value.label)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.url != "") {
            composite.encodeStringElement(descriptor, 2, value.url)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.version != "") {
            composite.encodeStringElement(descriptor, 3, value.version)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.requiresAcceptance) {
            composite.encodeBooleanElement(descriptor, 4, value.requiresAcceptance)
        }

        composite.endStructure(descriptor)
    }
}
