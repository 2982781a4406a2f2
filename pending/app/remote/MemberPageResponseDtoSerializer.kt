/*
 * Serializer for MemberPageResponseDto, whose three optional elements are the lists benefits,
 * packages and videoMaterials. Each element's serializer comes from
 * MemberPageResponseDto.lazySerializers by position. The descriptor, childSerializers, deserialize
 * and serialize must therefore keep the same 0, 1, 2 order. Decoding turns any list missing from
 * the input into an empty list. Encoding leaves out empty lists unless the format asks for
 * defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object MemberPageResponseDtoSerializer : GeneratedSerializer<MemberPageResponseDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.MemberPageResponseDto", this, 3).also {
        it.addElement("benefits", isOptional = true)
        it.addElement("packages", isOptional = true)
        it.addElement("videoMaterials", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Reading each Lazy here creates the element serializers, and the array order must match
        // the descriptor's element indexes.
        val serializers: Array<Lazy<KSerializer<Any>>> = MemberPageResponseDto.lazySerializers
        return arrayOf(
            serializers[0].value,
            serializers[1].value,
            serializers[2].value,
        )
    }

    /**
     * Reads the object in one fixed pass or by looping over the indexes the decoder reports; a
     * list never read stays null until the final defaults.
     */
    override fun deserialize(decoder: Decoder): MemberPageResponseDto {
        val descriptor = this.descriptor
        val decoder = decoder.beginStructure(descriptor)
        val serializers = MemberPageResponseDto.lazySerializers
        var benefits: List<*>? = null
        var packages: List<*>? = null
        var videoMaterials: List<*>? = null
        // When the format promises every element in order, each one is read once with no previous
        // value.
        if (decoder.decodeSequentially()) {
            benefits = decoder.decodeSerializableElement(descriptor, 0, serializers[0].value, null) as List<*>
            packages = decoder.decodeSerializableElement(descriptor, 1, serializers[1].value, null) as List<*>
            videoMaterials = decoder.decodeSerializableElement(descriptor, 2, serializers[2].value, null) as List<*>
        } else {
            var decoding = true
            while (decoding) {
                val index = decoder.decodeElementIndex(descriptor)
                if (index == 0) {
                    // The current value is passed in as the previous value, so a repeated key goes
                    // through the list serializer's merge handling.
                    benefits = decoder.decodeSerializableElement(descriptor, 0, serializers[0].value, benefits) as List<*>
                } else if (index == 1) {
                    packages = decoder.decodeSerializableElement(descriptor, 1, serializers[1].value, packages) as List<*>
                } else if (index == 2) {
                    videoMaterials = decoder.decodeSerializableElement(descriptor, 2, serializers[2].value, videoMaterials) as List<*>
                } else {
                    // -1 is CompositeDecoder.DECODE_DONE and ends the loop; any other index
                    // outside 0..2 is an error.
                    if (index != -1) {
                        throw UnknownFieldException(index)
                    }
                    decoding = false
                }
            }
        }
        // endStructure must come after the last element read so the decoder can close the object.
        decoder.endStructure(descriptor)
        // Lists missing from the input default to empty.
        return MemberPageResponseDto(
            benefits = benefits ?: emptyList<Any?>(),
            packages = packages ?: emptyList<Any?>(),
            videoMaterials = videoMaterials ?: emptyList<Any?>(),
        )
    }

    override fun serialize(encoder: Encoder, value: MemberPageResponseDto) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        val serializers = MemberPageResponseDto.lazySerializers
        // An empty list equals the default and is skipped unless shouldEncodeElementDefault says
        // otherwise; e.g. benefits = [] with default encoding off writes no benefits key.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.benefits != emptyList<Any?>()) {
            composite.encodeSerializableElement(
                descriptor,
                0,
                serializers[0].value,
                value.benefits,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.packages != emptyList<Any?>()) {
            composite.encodeSerializableElement(
                descriptor,
                1,
                serializers[1].value,
                value.packages,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.videoMaterials != emptyList<Any?>()) {
            composite.encodeSerializableElement(
                descriptor,
                2,
                serializers[2].value,
                value.videoMaterials,
            )
        }
        // Closes the object opened by beginStructure; every element write has to happen before
        // this call.
        composite.endStructure(descriptor)
    }
}
