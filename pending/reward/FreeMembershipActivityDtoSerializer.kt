/*
 * Converts FreeMembershipActivityDto to and from any kotlinx.serialization format using a
 * hand-written descriptor of twelve nullable, optional elements. The descriptor, childSerializers
 * and both decode paths share one index order, 0 for enabled through 11 for totalRemainingCount,
 * so every index must stay in step across them. Decoding gathers each element into a local
 * variable. It also records which indices were seen in an Int bit mask and passes that mask, with
 * the values, to the DTO constructor. Encoding writes an element only when it is non-null or the
 * format asks for default values.
 */
package reward

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Opts in to both annotations because GeneratedSerializer belongs to the library's internal API.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object FreeMembershipActivityDtoSerializer : GeneratedSerializer<FreeMembershipActivityDto> {
    // Every element is nullable and optional
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.valmetia.newime.core.data.reward.FreeMembershipActivityDto") {
            // The order of these calls fixes each index: enabled is 0, so the literal indices in
            // deserialize and serialize must follow this list.
            element("enabled", Boolean.serializer().nullable.descriptor, isOptional = true)
            element("rewardMembershipSeconds", Long.serializer().nullable.descriptor, isOptional = true)
            element("dailyLimit", Int.serializer().nullable.descriptor, isOptional = true)
            element("remainingTimes", Int.serializer().nullable.descriptor, isOptional = true)
            element("sceneCode", String.serializer().nullable.descriptor, isOptional = true)
            element("title", String.serializer().nullable.descriptor, isOptional = true)
            element("description", String.serializer().nullable.descriptor, isOptional = true)
            element("buttonText", String.serializer().nullable.descriptor, isOptional = true)
            element("limited", Boolean.serializer().nullable.descriptor, isOptional = true)
            element("limitedText", String.serializer().nullable.descriptor, isOptional = true)
            element("todayRemainingCount", Int.serializer().nullable.descriptor, isOptional = true)
            // totalRemainingCount is index 11, the last one, which is why the full mask in
            // deserialize has twelve bits.
            element("totalRemainingCount", Int.serializer().nullable.descriptor, isOptional = true)
        }

    /**
     * Returns the element serializers in descriptor index order, with nullable wrappers to match
     * the nullable element descriptors. Reordering this array without changing the descriptor
     * would pair keys with the wrong types.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Boolean.serializer().nullable,
            Long.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
        )
    }

    /**
     * Builds a DTO by one of two paths chosen by the format, then closes the structure; any
     * element not read keeps its null start value.
     */
    override fun deserialize(decoder: Decoder): FreeMembershipActivityDto {
        // Bit n is set when element n was read; both branches assign it before it is used.
        var bitMask: Int
        var enabled: Boolean? = null
        var rewardMembershipSeconds: Long? = null
        var dailyLimit: Int? = null
        var remainingTimes: Int? = null
        var sceneCode: String? = null
        var title: String? = null
        var description: String? = null
        var buttonText: String? = null
        var limited: Boolean? = null
        var limitedText: String? = null
        var todayRemainingCount: Int? = null
        var totalRemainingCount: Int? = null

        val compositeDecoder = decoder.beginStructure(descriptor)
        // In sequential mode the format promises that all twelve elements follow in index order,
        // so each is read once, with no index lookup and no previous value.
        if (compositeDecoder.decodeSequentially()) {
            enabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), null)
            rewardMembershipSeconds = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, Long.serializer(), null)
            dailyLimit = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), null)
            remainingTimes = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, Int.serializer(), null)
            sceneCode = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer(), null)
            title = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, String.serializer(), null)
            description = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, String.serializer(), null)
            buttonText = compositeDecoder.decodeNullableSerializableElement(descriptor, 7, String.serializer(), null)
            limited = compositeDecoder.decodeNullableSerializableElement(descriptor, 8, Boolean.serializer(), null)
            limitedText = compositeDecoder.decodeNullableSerializableElement(descriptor, 9, String.serializer(), null)
            todayRemainingCount = compositeDecoder.decodeNullableSerializableElement(descriptor, 10, Int.serializer(), null)
            totalRemainingCount = compositeDecoder.decodeNullableSerializableElement(descriptor, 11, Int.serializer(), null)
            // 4095 is 2^12 - 1, marking all twelve elements as present, because sequential mode
            // reads every one.
            bitMask = 4095
        } else {
            // In index-driven mode elements may arrive in any order or be absent, so the mask
            // starts empty and gains one bit per element read.
            bitMask = 0
            var decoding = true
            while (decoding) {
                // decodeElementIndex yields the next element's index or -1 when the structure is
                // done; any index outside 0..11 reaches the else branch and throws
                // UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    -1 -> {
                        // -1 is the library's done marker, and leaving the loop here is the only
                        // normal exit.
                        decoding = false
                    }

                    0 -> {
                        // The current value is passed as the previous value, so if the key
                        // repeats, the later read replaces the earlier one for these simple types.
                        enabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), enabled)
                        // Example: an input holding only enabled and title sets bits 1 and 32,
                        // giving a mask of 33.
                        bitMask = bitMask or 1
                    }

                    1 -> {
                        // Each branch ORs in 1 shl index (here 2 for index 1), so every element
                        // owns a distinct bit.
                        rewardMembershipSeconds = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, Long.serializer(), rewardMembershipSeconds)
                        bitMask = bitMask or 2
                    }

                    2 -> {
                        dailyLimit = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), dailyLimit)
                        bitMask = bitMask or 4
                    }

                    3 -> {
                        remainingTimes = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, Int.serializer(), remainingTimes)
                        bitMask = bitMask or 8
                    }

                    4 -> {
                        sceneCode = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer(), sceneCode)
                        bitMask = bitMask or 16
                    }

                    5 -> {
                        title = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, String.serializer(), title)
                        bitMask = bitMask or 32
                    }

                    6 -> {
                        description = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, String.serializer(), description)
                        bitMask = bitMask or 64
                    }

                    7 -> {
                        buttonText = compositeDecoder.decodeNullableSerializableElement(descriptor, 7, String.serializer(), buttonText)
                        bitMask = bitMask or 128
                    }

                    8 -> {
                        limited = compositeDecoder.decodeNullableSerializableElement(descriptor, 8, Boolean.serializer(), limited)
                        bitMask = bitMask or 256
                    }

                    9 -> {
                        limitedText = compositeDecoder.decodeNullableSerializableElement(descriptor, 9, String.serializer(), limitedText)
                        bitMask = bitMask or 512
                    }

                    10 -> {
                        todayRemainingCount = compositeDecoder.decodeNullableSerializableElement(descriptor, 10, Int.serializer(), todayRemainingCount)
                        bitMask = bitMask or 1024
                    }

                    11 -> {
                        totalRemainingCount = compositeDecoder.decodeNullableSerializableElement(descriptor, 11, Int.serializer(), totalRemainingCount)
                        // 2048 is bit 11, the highest of the twelve; a new element would need bit
                        // 4096 and a matching descriptor entry.
                        bitMask = bitMask or 2048
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // Runs after both paths so the end of the object is consumed before the DTO is built.
        compositeDecoder.endStructure(descriptor)
        // The mask comes first, then the values in index order; this argument order must match the
        // DTO constructor's parameters.
        return FreeMembershipActivityDto(
            bitMask,
            enabled,
            rewardMembershipSeconds,
            dailyLimit,
            remainingTimes,
            sceneCode,
            title,
            description,
            buttonText,
            limited,
            limitedText,
            todayRemainingCount,
            totalRemainingCount,
        )
    }

    /**
     * Writes the DTO as a structure, with one guarded block per element in index order.
     */
    override fun serialize(encoder: Encoder, value: FreeMembershipActivityDto) {
        // The apply receiver only scopes the block; every call still names descriptor explicitly.
        descriptor.apply {
            val compositeEncoder = encoder.beginStructure(descriptor)
            // Null fields are skipped unless the format asks for defaults. With Json's default
            // settings, a DTO holding only title = "x" encodes as {"title":"x"}. When defaults are
            // requested, a null field is written as an explicit null.
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.enabled != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    0,
                    Boolean.serializer(),
                    value.enabled
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.rewardMembershipSeconds != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    1,
                    Long.serializer(),
                    value.rewardMembershipSeconds
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.dailyLimit != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    2,
                    Int.serializer(),
                    value.dailyLimit
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.remainingTimes != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    3,
                    Int.serializer(),
                    value.remainingTimes
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.sceneCode != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    4,
                    String.serializer(),
                    value.sceneCode
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.title != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    5,
                    String.serializer(),
                    value.title
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || value.description != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    6,
                    String.serializer(),
                    value.description
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || value.buttonText != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    7,
                    String.serializer(),
                    value.buttonText
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || value.limited != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    8,
                    Boolean.serializer(),
                    value.limited
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 9) || value.limitedText != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    9,
                    String.serializer(),
                    value.limitedText
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 10) || value.todayRemainingCount != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    10,
                    Int.serializer(),
                    value.todayRemainingCount
                )
            }
            if (compositeEncoder.shouldEncodeElementDefault(descriptor, 11) || value.totalRemainingCount != null) {
                compositeEncoder.encodeNullableSerializableElement(
                    descriptor,
                    11,
                    Int.serializer(),
                    value.totalRemainingCount
                )
            }

            // Closes the structure after the last element; for JSON this emits the closing brace.
            compositeEncoder.endStructure(descriptor)
        }
    }
}
