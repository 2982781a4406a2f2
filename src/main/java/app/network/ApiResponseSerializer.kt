/*
 * Reads and writes ApiResponse<T> with kotlinx.serialization, using a caller-supplied serializer
 * for the payload. The descriptor declares five elements, childSerializers gives their serializers
 * by index, and deserialize and serialize walk the same indices 0 to 4. Decoding starts from the
 * class defaults so absent fields keep them, and encoding skips fields still at their default
 * unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.network

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
class ApiResponseSerializer<T>(val typeSerial0: KSerializer<T>) :
    GeneratedSerializer<ApiResponse<T>> {
    /**
     * Every addElement flag marks the element optional, so input missing any field still decodes;
     * the order here fixes the indices used below.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.utils.network.ApiResponse", this, 5).apply {
            addElement("code", true)
            addElement("message", true)
            addElement("data", true)
            addElement("timestamp", true)
            addElement("errorCode", true)
        }
    /**
     * Serializers in element-index order; the payload serializer is made nullable because data may
     * be null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer(),
        (typeSerial0 as KSerializer<Any>).nullable,
        Long.serializer(),
        String.serializer().nullable
    )
    override fun deserialize(decoder: Decoder): ApiResponse<T> {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Start from the declared defaults so missing elements keep them
        var code = 0
        var message = ""
        var data: T? = null
        var timestamp = 0L
        var errorCode: String? = null
        // When the format decodes sequentially, all five elements arrive in index order and are
        // read directly without asking for indices.
        if (composite.decodeSequentially()) {
            code = composite.decodeIntElement(descriptor, 0)
            message = composite.decodeStringElement(descriptor, 1)
            data = composite.decodeNullableSerializableElement(descriptor, 2, typeSerial0, null)
            timestamp = composite.decodeLongElement(descriptor, 3)
            errorCode = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), null)
        } else {
            var decoding = true
            while (decoding) {
                // Indices come in input order; -1 ends the loop, any index above 4 raises
                // UnknownFieldException, and elements absent from the input are never visited.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    -1 -> decoding = false
                    0 -> code = composite.decodeIntElement(descriptor, 0)
                    1 -> message = composite.decodeStringElement(descriptor, 1)
                    // The value read so far is passed as previousValue, where the sequential
                    // branch passes null.
                    2 -> data = composite.decodeNullableSerializableElement(descriptor, 2, typeSerial0, data)
                    3 -> timestamp = composite.decodeLongElement(descriptor, 3)
                    4 -> errorCode = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), errorCode)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure must follow the last element read; the result is built only after the
        // structure is closed.
        composite.endStructure(descriptor)
        return ApiResponse(code, message, data, timestamp, errorCode)
    }
    override fun serialize(encoder: Encoder, value: ApiResponse<T>) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        val code = value.code
        // An element is written when the format asks for defaults or its value differs from the
        // default; e.g. ApiResponse(code = 200) under default settings writes only code, as
        // message is empty, data and errorCode are null and timestamp is 0.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || code != 0) {
            composite.encodeIntElement(descriptor, 0, code)
        }
        val message = value.message
        if (composite.shouldEncodeElementDefault(descriptor, 1) || message != "") {
            composite.encodeStringElement(descriptor, 1, message)
        }
        val data = value.data
        if (composite.shouldEncodeElementDefault(descriptor, 2) || data != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, typeSerial0, data)
        }
        val timestamp = value.timestamp
        if (composite.shouldEncodeElementDefault(descriptor, 3) || timestamp != 0L) {
            composite.encodeLongElement(descriptor, 3, timestamp)
        }
        val errorCode = value.errorCode
        if (composite.shouldEncodeElementDefault(descriptor, 4) || errorCode != null) {
            composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), errorCode)
        }
        composite.endStructure(descriptor)
    }
    /**
     * Reports the payload serializer as the one for type parameter T.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf(typeSerial0)
}
