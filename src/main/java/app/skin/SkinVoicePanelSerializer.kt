/*
 * Hand-written kotlinx.serialization serializer for SkinVoicePanel with six optional elements,
 * built on the library's internal GeneratedSerializer API that the file-level suppressions and
 * opt-in enable. Indexes 0 to 5 tie each property to its descriptor slot, its childSerializers
 * entry and its decode and encode branches, so all four places must change together. Decoding
 * gathers values into nullable locals and then substitutes the class defaults. Encoding drops
 * values equal to their defaults, so an all-default panel encodes as an empty object unless the
 * format asks to encode defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.skin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object SkinVoicePanelSerializer : GeneratedSerializer<SkinVoicePanel> {
    /**
     * The count of six passed to the descriptor must match the number of addElement calls below.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinVoicePanel", this, 6).apply {
            addElement("idleButtonAsset", isOptional = true)
            addElement("recordingButtonAsset", isOptional = true)
            addElement("waveformColor", isOptional = true)
            addElement("timerColor", isOptional = true)
            addElement("promptColor", isOptional = true)
            addElement("countdownColor", isOptional = true)
        }

    /**
     * waveformColor and timerColor use the non-null string serializer because their defaults make
     * them non-null; the other four, which default to null, use nullable wrappers.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): SkinVoicePanel {
        val decoder = decoder.beginStructure(descriptor)
        var idleButtonAsset: kotlin.String? = null
        var recordingButtonAsset: kotlin.String? = null
        // Even the non-null colors start as null here, so an absent key can be detected and
        // replaced with the default at construction.
        var waveformColor: kotlin.String? = null
        var timerColor: kotlin.String? = null
        var promptColor: kotlin.String? = null
        var countdownColor: kotlin.String? = null
        
        // In sequential mode all six elements are read in order with no way to skip one, so this
        // path relies on the format supplying every element.
        if (decoder.decodeSequentially()) {
            idleButtonAsset = decoder.decodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, null)
            recordingButtonAsset = decoder.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, null)
            waveformColor = decoder.decodeStringElement(descriptor, 2)
            timerColor = decoder.decodeStringElement(descriptor, 3)
            promptColor = decoder.decodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, null)
            countdownColor = decoder.decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, null)
        } else {
            var done = false
            while (!done) {
                // Each branch stores the element at its index; a repeated key overwrites the
                // earlier value, and any index outside 0..5 throws UnknownFieldException.
                when (val index = decoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> idleButtonAsset = decoder.decodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, idleButtonAsset)
                    1 -> recordingButtonAsset = decoder.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, recordingButtonAsset)
                    2 -> waveformColor = decoder.decodeStringElement(descriptor, 2)
                    3 -> timerColor = decoder.decodeStringElement(descriptor, 3)
                    4 -> promptColor = decoder.decodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, promptColor)
                    5 -> countdownColor = decoder.decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, countdownColor)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        decoder.endStructure(descriptor)
        // Example: input holding only timerColor set to #000000 gives waveformColor #FF4F1F,
        // timerColor #000000 and null for the other four.
        return SkinVoicePanel(
            idleButtonAsset = idleButtonAsset,
            recordingButtonAsset = recordingButtonAsset,
            waveformColor = waveformColor ?: "#FF4F1F",
            timerColor = timerColor ?: "#FF4F1F",
            promptColor = promptColor,
            countdownColor = countdownColor,
        )
    }

    override fun serialize(encoder: Encoder, value: SkinVoicePanel) {
        val encoder = encoder.beginStructure(descriptor)
        if (encoder.shouldEncodeElementDefault(descriptor, 0) || value.idleButtonAsset != null) {
            encoder.encodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, value.idleButtonAsset)
        }
        if (encoder.shouldEncodeElementDefault(descriptor, 1) || value.recordingButtonAsset != null) {
            encoder.encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, value.recordingButtonAsset)
        }
        // This comparison must use the same literal as the data class and the decoder, or default
        // colors get written needlessly, or a written value decodes back as a different default.
        if (encoder.shouldEncodeElementDefault(descriptor, 2) || value.waveformColor != "#FF4F1F") {
            encoder.encodeStringElement(descriptor, 2, value.waveformColor)
        }
        if (encoder.shouldEncodeElementDefault(descriptor, 3) || value.timerColor != "#FF4F1F") {
            encoder.encodeStringElement(descriptor, 3, value.timerColor)
        }
        // Fields that default to null are written only when set, so an explicit null never appears
        // unless defaults are encoded.
        if (encoder.shouldEncodeElementDefault(descriptor, 4) || value.promptColor != null) {
            encoder.encodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, value.promptColor)
        }
        if (encoder.shouldEncodeElementDefault(descriptor, 5) || value.countdownColor != null) {
            encoder.encodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, value.countdownColor)
        }
        encoder.endStructure(descriptor)
    }
}
