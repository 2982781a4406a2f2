/*
 * Hand-written kotlinx.serialization serializer for SkinFeedback, built on the library's internal
 * GeneratedSerializer API that the file-level suppressions and opt-in make reachable. The
 * descriptor, childSerializers and both directions tie soundAsset to index 0 and
 * hapticStrengthPercent to index 1, so all of them must change together. Decoding restores 100 for
 * a missing strength, and encoding skips values equal to their defaults, so omitted fields
 * round-trip.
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

object SkinFeedbackSerializer : GeneratedSerializer<SkinFeedback> {
    /**
     * Both elements are marked optional, so a format may leave either out of the input without a
     * missing-field error.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinFeedback", this, 2).apply {
            addElement("soundAsset", isOptional = true)
            addElement("hapticStrengthPercent", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer().nullable,
            Int.serializer(),
        )

    override fun deserialize(decoder: Decoder): SkinFeedback {
        val decoder = decoder.beginStructure(descriptor)
        var soundAsset: kotlin.String? = null
        var hapticStrengthPercent: kotlin.Int? = null
        
        // Sequential formats read every element in descriptor order; other formats report indexes
        // in any order until DECODE_DONE, and an index outside 0..1 throws UnknownFieldException.
        if (decoder.decodeSequentially()) {
            soundAsset = decoder.decodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, null)
            hapticStrengthPercent = decoder.decodeIntElement(descriptor, 1)
        } else {
            var done = false
            while (!done) {
                when (val index = decoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> soundAsset = decoder.decodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, soundAsset)
                    1 -> hapticStrengthPercent = decoder.decodeIntElement(descriptor, 1)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        decoder.endStructure(descriptor)
        // A repeated key overwrites the earlier value, and input that lacks hapticStrengthPercent
        // yields 100.
        return SkinFeedback(
            soundAsset = soundAsset,
            hapticStrengthPercent = hapticStrengthPercent ?: 100,
        )
    }

    override fun serialize(encoder: Encoder, value: SkinFeedback) {
        val encoder = encoder.beginStructure(descriptor)
        if (encoder.shouldEncodeElementDefault(descriptor, 0) || value.soundAsset != null) {
            encoder.encodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, value.soundAsset)
        }
        // For example, 100 is skipped and 80 is written, unless the format asks to encode
        // defaults.
        if (encoder.shouldEncodeElementDefault(descriptor, 1) || value.hapticStrengthPercent != 100) {
            encoder.encodeIntElement(descriptor, 1, value.hapticStrengthPercent)
        }
        encoder.endStructure(descriptor)
    }
}
