/*
 * Converts DoubaoRequestParams to and from a structure with "text", "model", "speaker" and
 * "audio_params" at indices 0 to 3. Only "model" is optional and nullable, and it stays null when
 * the input omits it. Decoding gathers the fields either sequentially or by index into local
 * variables. A bit per field is recorded in a mask, which is checked against the required bits
 * before the params object is built. Encoding writes the fields in descriptor order and leaves out
 * a null model unless the encoder asks for default elements.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package speech

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

internal object DoubaoRequestParamsSerializer : GeneratedSerializer<DoubaoRequestParams> {
    /**
     * The indices 0 to 3 assigned here are repeated as literals throughout this object, and the
     * isOptional flags must agree with the 0b1101 required mask.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.speech.DoubaoRequestParams", this, 4).apply {
            addElement("text", isOptional = false)
            addElement("model", isOptional = true)
            addElement("speaker", isOptional = false)
            addElement("audio_params", isOptional = false)
        }

    /**
     * Order must follow the descriptor; the model serializer is nullable because model may be
     * null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer().nullable,
        String.serializer(),
        DoubaoAudioParams.serializer(),
    )

    override fun deserialize(decoder: Decoder): DoubaoRequestParams {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Bits 0 to 3 map to text, model, speaker and audio_params; for example, input without
        // "speaker" yields 0b1011, and 0b1011 and 0b1101 gives 0b1001, which is not equal to
        // 0b1101, so decoding throws.
        var seenMask = 0
        var text: String? = null
        var model: String? = null
        var speaker: String? = null
        var audioParams: DoubaoAudioParams? = null
        // Sequential mode reads all four elements in order, so every bit is set, including the
        // optional model bit.
        if (input.decodeSequentially()) {
            text = input.decodeStringElement(descriptor, 0)
            model = input.decodeNullableSerializableElement(descriptor, 1, String.serializer())
            speaker = input.decodeStringElement(descriptor, 2)
            audioParams = input.decodeSerializableElement(descriptor, 3, DoubaoAudioParams.serializer())
            seenMask = 0b1111
        } else {
            var finished = false
            while (!finished) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    0 -> {
                        // A repeated "text" key simply overwrites the earlier string; no previous
                        // value is passed in.
                        text = input.decodeStringElement(descriptor, 0)
                        seenMask = seenMask or 0b1
                    }
                    1 -> {
                        // Passes any model decoded earlier as the previous value. A JSON null here
                        // still sets the model bit, which the required-mask check ignores.
                        model = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), model)
                        seenMask = seenMask or 0b10
                    }
                    2 -> {
                        speaker = input.decodeStringElement(descriptor, 2)
                        seenMask = seenMask or 0b100
                    }
                    3 -> {
                        // Passes any audio params decoded earlier as the previous value for a
                        // repeated key.
                        audioParams = input.decodeSerializableElement(descriptor, 3, DoubaoAudioParams.serializer(), audioParams)
                        seenMask = seenMask or 0b1000
                    }
                    CompositeDecoder.DECODE_DONE -> finished = true
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        // Closes the structure before validating, so the whole object is read first.
        input.endStructure(descriptor)
        // "text", "speaker" and "audio_params" are required; "model" is optional.
        if (0b1101 != (seenMask and 0b1101)) {
            throwMissingFieldException(seenMask, 0b1101, descriptor)
        }
        // The mask check guarantees text, speaker and audioParams were assigned; model may
        // legitimately remain null.
        val value = DoubaoRequestParams(
            text = text!!,
            model = model,
            speaker = speaker!!,
            audioParams = audioParams!!,
        )

        return value
    }

    override fun serialize(encoder: Encoder, value: DoubaoRequestParams) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.text)
        // Optional property "model".
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.model != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.model)
        }

        // Speaker and audio params are required, so they are always written after text and the
        // optional model.
        output.encodeStringElement(descriptor, 2, value.speaker)
        output.encodeSerializableElement(descriptor, 3, DoubaoAudioParams.serializer(), value.audioParams)
        output.endStructure(descriptor)
    }
}
