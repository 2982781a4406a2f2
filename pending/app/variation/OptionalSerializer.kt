/*
 * Adapts an element serializer to ConsentDecision values and reuses the element's descriptor, so
 * the encoded form is exactly that of a bare T. Decoding always wraps the decoded element in
 * ConfigFlow. Encoding writes a ConfigFlow's value and throws SerializationException for
 * DragListeners, which holds nothing to write.
 */
package app.variation

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class OptionalSerializer<T : Any>(private val elementSerializer: KSerializer<T>) :
    KSerializer<ConsentDecision<T>> {
    override val descriptor: SerialDescriptor = elementSerializer.descriptor
    override fun deserialize(decoder: Decoder): ConsentDecision<T> {
        return ConfigFlow(elementSerializer.deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: ConsentDecision<T>) {
        when (value) {
            DragListeners -> throw SerializationException(
                "Tried to serialize an optional property that had no value present. Is encodeDefaults false?"
            )

            is ConfigFlow -> elementSerializer.serialize(encoder, value.value)
        }

    }
}
