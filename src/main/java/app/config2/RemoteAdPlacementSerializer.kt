/*
 * Converts RemoteAdPlacement to and from kotlinx.serialization formats by hand. The descriptor
 * fixes seven optional elements at indexes 0 to 6, and serialize and deserialize both address
 * fields only by those indexes, so all three must keep the same order. On writing, a field is
 * emitted when it differs from its default or the format asks for defaults. On reading, each local
 * starts at that same default, so an element skipped on write comes back unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Serializer for RemoteAdPlacement; fields missing from the input keep their defaults.
 */
object RemoteAdPlacementSerializer : KSerializer<RemoteAdPlacement> {
    /**
     * Index order here (0 enabled through 6 timeoutSeconds) is what every encode and decode call
     * below refers to; inserting or reordering an element shifts all of them.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.RemoteAdPlacement") {
        // isOptional marks each element as one that may be absent from the input.
        element("enabled", Boolean.serializer().descriptor, isOptional = true)
        element("placementId", String.serializer().descriptor, isOptional = true)
        element("channelWhitelist", ListSerializer(String.serializer()).descriptor, isOptional = true)
        element("userType", String.serializer().descriptor, isOptional = true)
        element("dailyLimit", Int.serializer().descriptor, isOptional = true)
        element("intervalSeconds", Int.serializer().descriptor, isOptional = true)
        element("timeoutSeconds", Int.serializer().descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: RemoteAdPlacement) {
        encoder.encodeStructure(descriptor) {
            // Each field is skipped when it equals its default unless shouldEncodeElementDefault
            // says the format wants defaults; e.g. a placement that differs only by timeoutSeconds
            // = 10 writes just that one element.
            if (shouldEncodeElementDefault(descriptor, 0) || value.enabled) encodeBooleanElement(descriptor, 0, value.enabled)
            if (shouldEncodeElementDefault(descriptor, 1) || value.placementId != "") encodeStringElement(descriptor, 1, value.placementId)
            // Compared by list equality, so any empty list counts as the default and is omitted.
            if (shouldEncodeElementDefault(descriptor, 2) || value.channelWhitelist != emptyList<String>()) encodeSerializableElement(descriptor, 2, ListSerializer(String.serializer()), value.channelWhitelist)
            // userType's default is "all", not the empty string, so an empty userType is written
            // out.
            if (shouldEncodeElementDefault(descriptor, 3) || value.userType != "all") encodeStringElement(descriptor, 3, value.userType)
            if (shouldEncodeElementDefault(descriptor, 4) || value.dailyLimit != 0) encodeIntElement(descriptor, 4, value.dailyLimit)
            if (shouldEncodeElementDefault(descriptor, 5) || value.intervalSeconds != 0) encodeIntElement(descriptor, 5, value.intervalSeconds)
            if (shouldEncodeElementDefault(descriptor, 6) || value.timeoutSeconds != 5) encodeIntElement(descriptor, 6, value.timeoutSeconds)
        }
    }

    override fun deserialize(decoder: Decoder): RemoteAdPlacement {
        return decoder.decodeStructure(descriptor) {
            // These starting values must match the defaults tested in serialize, or a field
            // omitted on write would read back as a different value.
            var enabled = false
            var placementId = ""
            var channelWhitelist: List<String> = emptyList()
            var userType = "all"
            var dailyLimit = 0
            var intervalSeconds = 0
            var timeoutSeconds = 5

            // True only for formats that promise to deliver every element in descriptor order, so
            // each one is read straight by its index.
            if (decodeSequentially()) {
                enabled = decodeBooleanElement(descriptor, 0)
                placementId = decodeStringElement(descriptor, 1)
                channelWhitelist = decodeSerializableElement(descriptor, 2, ListSerializer(String.serializer()))
                userType = decodeStringElement(descriptor, 3)
                dailyLimit = decodeIntElement(descriptor, 4)
                intervalSeconds = decodeIntElement(descriptor, 5)
                timeoutSeconds = decodeIntElement(descriptor, 6)
            } else {
                // Otherwise the decoder reports which element comes next, in input order, until it
                // signals DECODE_DONE.
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        0 -> enabled = decodeBooleanElement(descriptor, index)
                        1 -> placementId = decodeStringElement(descriptor, index)
                        // The list read so far is passed as the previous value to the list
                        // serializer.
                        2 -> channelWhitelist = decodeSerializableElement(descriptor, index, ListSerializer(String.serializer()), channelWhitelist)
                        3 -> userType = decodeStringElement(descriptor, index)
                        4 -> dailyLimit = decodeIntElement(descriptor, index)
                        5 -> intervalSeconds = decodeIntElement(descriptor, index)
                        6 -> timeoutSeconds = decodeIntElement(descriptor, index)
                        // Any other index, including an unknown-name marker a format may return,
                        // raises UnknownFieldException.
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            RemoteAdPlacement(
                enabled = enabled,
                placementId = placementId,
                channelWhitelist = channelWhitelist,
                userType = userType,
                dailyLimit = dailyLimit,
                intervalSeconds = intervalSeconds,
                timeoutSeconds = timeoutSeconds
            )
        }
    }
}
