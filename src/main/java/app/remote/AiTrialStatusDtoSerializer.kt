/*
 * A hand-written KSerializer for AiTrialStatusDto with one boolean element, active. Decoding reads
 * elements until DECODE_DONE, sets a bit in a mask for each one seen, and hands the mask and the
 * values to the constructor. Encoding always writes active. The file-level suppression silences
 * the compiler's visibility errors for the declarations this file uses.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.remote

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.UnknownFieldException

/**
 * AiTrialStatusDto's serializer: one required element, active. The seen mask is handed to the
 * constructor, which reports a missing field.
 */
object AiTrialStatusDtoSerializer : KSerializer<AiTrialStatusDto> {
    /**
     * The serial name is fully qualified and lies outside this package; element index 0 is active.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.remote.AiTrialStatusDto") {
        element<Boolean>("active")
    }

    override fun deserialize(decoder: Decoder): AiTrialStatusDto = decoder.decodeStructure(descriptor) {
        // Bit 0 marks active as read. A body without it leaves the mask at 0, with active at its
        // false placeholder.
        var seen = 0
        var active = false
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                // Any index other than 0 or DECODE_DONE throws UnknownFieldException.
                0 -> { active = decodeBooleanElement(descriptor, 0); seen = seen or 1 }
                else -> throw UnknownFieldException(index)
            }
        }
        // {"active":true} yields seen 1 and active true; {} yields seen 0 and active false.
        AiTrialStatusDto(seen, active)
    }

    /**
     * Writes the single element at index 0, matching the descriptor.
     */
    override fun serialize(encoder: Encoder, value: AiTrialStatusDto) = encoder.encodeStructure(descriptor) {
        encodeBooleanElement(descriptor, 0, value.active)
    }
}
