/*
 * Encodes and decodes ReplyPersonaGroupInfo as five optional elements: groupCode, groupName,
 * sortOrder, enabled and deleted. serialize skips any element equal to its default unless the
 * format asks for defaults, and deserialize records in the seen0 bitmask which elements arrived,
 * so absent ones fall back to those same defaults. The defaults in serialize's conditions and in
 * deserialize's final constructor call (empty string, empty string, 0, true, false) must stay in
 * step; otherwise values would be dropped on write and read back as something else.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

/** 回复人设分组信息 */
@OptIn(InternalSerializationApi::class)
object ReplyPersonaGroupInfoSerializer : GeneratedSerializer<ReplyPersonaGroupInfo> {
    /**
     * Indices 0 to 4 follow this order and are reused by childSerializers and by the bitmask bits
     * 0x1 through 0x10.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.example.newime.core.data.remote.ReplyPersonaGroupInfo") {
            element("groupCode", serialDescriptor<String>(), isOptional = true)
            element("groupName", serialDescriptor<String>(), isOptional = true)
            element("sortOrder", serialDescriptor<Int>(), isOptional = true)
            element("enabled", serialDescriptor<Boolean>(), isOptional = true)
            element("deleted", serialDescriptor<Boolean>(), isOptional = true)
        }

    /**
     * One serializer per descriptor index, in the same order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        Int.serializer(),
        Boolean.serializer(),
        Boolean.serializer(),
    )

    override fun serialize(encoder: Encoder, value: ReplyPersonaGroupInfo) {
        encoder.encodeStructure(descriptor) {
            // Empty strings and zero are defaults, so for example a groupCode of "" is omitted
            // unless defaults are requested.
            if (shouldEncodeElementDefault(descriptor, 0) || value.groupCode != "") {
                encodeStringElement(descriptor, 0, value.groupCode)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.groupName != "") {
                encodeStringElement(descriptor, 1, value.groupName)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.sortOrder != 0) {
                encodeIntElement(descriptor, 2, value.sortOrder)
            }
            // enabled defaults to true, so only false is written; enabled=true is skipped.
            if (shouldEncodeElementDefault(descriptor, 3) || !value.enabled) {
                encodeBooleanElement(descriptor, 3, value.enabled)
            }
            // deleted defaults to false, so only true is written.
            if (shouldEncodeElementDefault(descriptor, 4) || value.deleted) {
                encodeBooleanElement(descriptor, 4, value.deleted)
            }
        }
    }

    override fun deserialize(decoder: Decoder): ReplyPersonaGroupInfo = decoder.decodeStructure(descriptor) {
        var groupCode: String? = null
        var groupName: String? = null
        // These starting values are placeholders; real fallbacks come from seen0 below, so for
        // example enabled starts false but becomes true when absent.
        var sortOrder = 0
        var enabled = false
        var deleted = false
        // One bit per element: 0x1 groupCode, 0x2 groupName, 0x4 sortOrder, 0x8 enabled, 0x10
        // deleted; for example, only sortOrder and deleted present gives 0x14.
        var seen0 = 0
        // Sequential decoding reads all five elements in order and sets every bit, so no default
        // is applied on this path.
        if (decodeSequentially()) {
            groupCode = decodeStringElement(descriptor, 0)
            seen0 = seen0 or 0x1
            groupName = decodeStringElement(descriptor, 1)
            seen0 = seen0 or 0x2
            sortOrder = decodeIntElement(descriptor, 2)
            seen0 = seen0 or 0x4
            enabled = decodeBooleanElement(descriptor, 3)
            seen0 = seen0 or 0x8
            deleted = decodeBooleanElement(descriptor, 4)
            seen0 = seen0 or 0x10
        } else {
            while (true) {
                // Elements may arrive in any order or be absent, and an index outside 0 to 4
                // raises UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        groupCode = decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 0x1
                    }
                    1 -> {
                        groupName = decodeStringElement(descriptor, 1)
                        seen0 = seen0 or 0x2
                    }
                    2 -> {
                        sortOrder = decodeIntElement(descriptor, 2)
                        seen0 = seen0 or 0x4
                    }
                    3 -> {
                        enabled = decodeBooleanElement(descriptor, 3)
                        seen0 = seen0 or 0x8
                    }
                    4 -> {
                        deleted = decodeBooleanElement(descriptor, 4)
                        seen0 = seen0 or 0x10
                    }
                    DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // 未出现的字段取默认值
        ReplyPersonaGroupInfo(
            groupCode = if ((seen0 and 0x1) != 0) groupCode!! else "",
            groupName = if ((seen0 and 0x2) != 0) groupName!! else "",
            sortOrder = if ((seen0 and 0x4) != 0) sortOrder else 0,
            enabled = if ((seen0 and 0x8) != 0) enabled else true,
            deleted = if ((seen0 and 0x10) != 0) deleted else false,
        )
    }
}
