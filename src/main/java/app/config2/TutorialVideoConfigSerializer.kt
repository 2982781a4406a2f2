/*
 * Converts TutorialVideoConfig to and from kotlinx.serialization formats by hand, using two
 * optional string elements: title at index 0 and videoUrl at index 1. serialize leaves out an
 * empty string unless the format asks for defaults, and deserialize starts both fields empty, so
 * an omitted element reads back as an empty string. Both methods depend on the descriptor's
 * element order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object TutorialVideoConfigSerializer : KSerializer<TutorialVideoConfig> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.TutorialVideoConfig") {
        element("title", String.serializer().descriptor, isOptional = true)
        element("videoUrl", String.serializer().descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: TutorialVideoConfig) {
        encoder.encodeStructure(descriptor) {
            // E.g. title "" and videoUrl "x" with defaults off writes only videoUrl.
            if (shouldEncodeElementDefault(descriptor, 0) || value.title != "") {
                encodeStringElement(descriptor, 0, value.title)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.videoUrl != "") {
                encodeStringElement(descriptor, 1, value.videoUrl)
            }
        }
    }

    override fun deserialize(decoder: Decoder): TutorialVideoConfig {
        return decoder.decodeStructure(descriptor) {
            // These must equal the empty values serialize skips, so a round trip keeps every
            // value.
            var title = ""
            var videoUrl = ""

            // Sequential formats yield both elements in order; otherwise indexes arrive in input
            // order until DECODE_DONE.
            if (decodeSequentially()) {
                title = decodeStringElement(descriptor, 0)
                videoUrl = decodeStringElement(descriptor, 1)
            } else {
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        0 -> title = decodeStringElement(descriptor, index)
                        1 -> videoUrl = decodeStringElement(descriptor, index)
                        // Any index other than 0, 1 or DECODE_DONE raises UnknownFieldException.
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            TutorialVideoConfig(
                title = title,
                videoUrl = videoUrl
            )
        }
    }
}
