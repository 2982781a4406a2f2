/*
 * Maps four optional tuning values between RemoteRuntimeTuning and any kotlinx.serialization
 * format, by descriptor indices 0 to 3. Every field is nullable and defaults to null, so both an
 * absent key and an explicit null decode to null. On write, a null field is skipped unless the
 * format asks for defaults, in which case an explicit null is written. deserialize and serialize
 * walk the same four indices in descriptor order. Adding a field therefore means changing the
 * descriptor, childSerializers, both branches of deserialize, the constructor call and serialize
 * together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object RemoteRuntimeTuningSerializer : GeneratedSerializer<RemoteRuntimeTuning> {

    /**
     * Each element descriptor is nullable and optional, so formats accept both a missing key and a
     * null value for every field.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.RemoteRuntimeTuning") {
        element("nordeVexRefreshIntervalMs", Long.serializer().nullable.descriptor, isOptional = true)
        element("paymentConfigRefreshIntervalMs", Long.serializer().nullable.descriptor, isOptional = true)
        element("voiceRecordingDurationSeconds", Int.serializer().nullable.descriptor, isOptional = true)
        element("memberRuleWaitMillis", Long.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Entries follow descriptor order: indices 0, 1 and 3 are Long, and index 2 is Int. Swapping
     * entries would decode the wrong number type.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Long.serializer().nullable,
            Long.serializer().nullable,
            Int.serializer().nullable,
            Long.serializer().nullable
        )
    }

    override fun deserialize(decoder: Decoder): RemoteRuntimeTuning {
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        var nordeVexRefreshIntervalMs: Long? = null
        var paymentConfigRefreshIntervalMs: Long? = null
        var voiceRecordingDurationSeconds: Int? = null
        var memberRuleWaitMillis: Long? = null

        // Here all four indices are read by position. Each call returns null when the input holds
        // a null for that element.
        if (composite.decodeSequentially()) {
            // Elements arrive in declaration order, no index lookup needed
            nordeVexRefreshIntervalMs = composite.decodeNullableSerializableElement(descriptor, 0, Long.serializer(), null)
            paymentConfigRefreshIntervalMs = composite.decodeNullableSerializableElement(descriptor, 1, Long.serializer(), null)
            voiceRecordingDurationSeconds = composite.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), null)
            memberRuleWaitMillis = composite.decodeNullableSerializableElement(descriptor, 3, Long.serializer(), null)
        } else {
            var isRunning = true
            while(isRunning) {
                // Index -1 ends the loop, and fields never seen stay null. An index above 3 throws
                // UnknownFieldException rather than being skipped.
                val index: Int = composite.decodeElementIndex(descriptor)
                when(index) {
                    0 -> {
                        // The current value is passed as previousValue. For a plain Long, a
                        // repeated key simply replaces it, so the last occurrence wins.
                        nordeVexRefreshIntervalMs = composite.decodeNullableSerializableElement(descriptor, 0, Long.serializer(), nordeVexRefreshIntervalMs)
                    }
                    1 -> {
                        paymentConfigRefreshIntervalMs = composite.decodeNullableSerializableElement(descriptor, 1, Long.serializer(), paymentConfigRefreshIntervalMs)
                    }
                    2 -> {
                        voiceRecordingDurationSeconds = composite.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), voiceRecordingDurationSeconds)
                    }
                    3 -> {
                        memberRuleWaitMillis = composite.decodeNullableSerializableElement(descriptor, 3, Long.serializer(), memberRuleWaitMillis)
                    }
                    -1 -> isRunning = false
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)
        // Arguments are positional, so they must stay in the data class's parameter order.
        return RemoteRuntimeTuning(nordeVexRefreshIntervalMs, paymentConfigRefreshIntervalMs, voiceRecordingDurationSeconds, memberRuleWaitMillis)
    }

    override fun serialize(encoder: Encoder, value: RemoteRuntimeTuning) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        // Example: RemoteRuntimeTuning(voiceRecordingDurationSeconds = 30), under a format that
        // does not encode defaults, writes only index 2. In JSON that is
        // {"voiceRecordingDurationSeconds":30}, and decoding it gives null for the other three
        // fields.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.nordeVexRefreshIntervalMs != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, Long.serializer(), value.nordeVexRefreshIntervalMs)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.paymentConfigRefreshIntervalMs != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value.paymentConfigRefreshIntervalMs)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.voiceRecordingDurationSeconds != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.voiceRecordingDurationSeconds)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.memberRuleWaitMillis != null) {
            composite.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), value.memberRuleWaitMillis)
        }

        composite.endStructure(descriptor)
    }
}
