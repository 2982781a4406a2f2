// Uses the serialization library's published-internal descriptor and serializers.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.config2

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Custom serializer for RemoteAdAutoPreloadConfig with elements 0 enabled (Boolean), 1 placements
 * (string list), 2 debounceMillis (Int) and 3 retryBackoffSeconds (int list). The primitive
 * elements use library serializers directly; the list elements come from the companion's lazy
 * array at indices 1 and 3.
 */
internal object RemoteAdAutoPreloadConfigSerializer : GeneratedSerializer<RemoteAdAutoPreloadConfig> {

    /**
     * All four elements are optional, and missing ones take the defaults applied in the return
     * statement of deserialize.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.RemoteAdAutoPreloadConfig", this, 4).apply {
            addElement("enabled", true)
            addElement("placements", true)
            addElement("debounceMillis", true)
            addElement("retryBackoffSeconds", true)
        }

    /**
     * The index order must match the addElement order because the descriptor derives element
     * descriptors from this array. Only entries 1 and 3 of the companion array are non-null, which
     * the !! relies on.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val typeParams = RemoteAdAutoPreloadConfig.childSerializers
        return arrayOf(
            BooleanSerializer,
            typeParams[1]!!.value as KSerializer<*>,
            IntSerializer,
            typeParams[3]!!.value as KSerializer<*>,
        )
    }

    override fun deserialize(decoder: Decoder): RemoteAdAutoPreloadConfig {
        val descriptor = descriptor
        val structureDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        val fields = RemoteAdAutoPreloadConfig.childSerializers
        // enabled starts at false, so a missing element already equals its default and needs no
        // null check.
        var enabled = false
        var placements: List<String>? = null
        // The field is nullable so a missing value can be told apart from a decoded 0 and replaced
        // by 1000.
        var debounceMillis: Int? = null
        var retryBackoffSeconds: List<Int>? = null

        run {
            var index: Int

            // In sequential mode all four elements arrive in index order and each is read once.
            if (structureDecoder.decodeSequentially()) {
                enabled = structureDecoder.decodeBooleanElement(descriptor, 0)
                placements = structureDecoder.decodeSerializableElement(
                    descriptor,
                    1,
                    fields[1]!!.value as DeserializationStrategy<List<String>>,
                    placements,
                )
                debounceMillis = structureDecoder.decodeIntElement(descriptor, 2)
                retryBackoffSeconds = structureDecoder.decodeSerializableElement(
                    descriptor,
                    3,
                    fields[3]!!.value as DeserializationStrategy<List<Int>>,
                    retryBackoffSeconds,
                )
            } else {
                var readAll = true
                while (readAll) {
                    // In keyed mode elements are read in input order until -1 is returned.
                    index = structureDecoder.decodeElementIndex(descriptor)
                    if (index == -1) {
                        readAll = false
                    } else {
                        when (index) {
                            0 -> {
                                enabled = structureDecoder.decodeBooleanElement(descriptor, 0)
                            }

                            1 -> {
                                placements = structureDecoder.decodeSerializableElement(
                                    descriptor,
                                    1,
                                    fields[1]!!.value as DeserializationStrategy<List<String>>,
                                    placements,
                                )
                            }

                            2 -> {
                                debounceMillis = structureDecoder.decodeIntElement(descriptor, 2)
                            }

                            3 -> {
                                // previousValue carries any list decoded earlier for a repeated
                                // key; the returned list replaces it.
                                retryBackoffSeconds = structureDecoder.decodeSerializableElement(
                                    descriptor,
                                    3,
                                    fields[3]!!.value as DeserializationStrategy<List<Int>>,
                                    retryBackoffSeconds,
                                )
                            }

                            else -> {
                                // An index outside 0 to 3 aborts decoding.
                                throw UnknownFieldException(index)
                            }
                        }
                    }
                }
            }
        }

        structureDecoder.endStructure(descriptor)
        // For example, {"enabled":true,"debounceMillis":0} gives enabled true, no placements,
        // debounce 0 and no retry delays. The 0 is kept because only a null debounce falls back to
        // 1000.
        return RemoteAdAutoPreloadConfig(
            enabled,
            placements ?: emptyList(),
            debounceMillis ?: 1000,
            retryBackoffSeconds ?: emptyList(),
        )
    }

    override fun serialize(encoder: Encoder, value: RemoteAdAutoPreloadConfig) {
        val descriptor = descriptor
        val structureEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        val enabledValue = value.enabled
        val shouldEncodeEnabled = structureEncoder.shouldEncodeElementDefault(descriptor, 0)
        // A false flag equals the default, so it is written only when the format encodes defaults;
        // true is always written.
        if (shouldEncodeEnabled || enabledValue) {
            structureEncoder.encodeBooleanElement(descriptor, 0, enabledValue)
        }

        // The cast applies to the lazy entry itself, and its value is read only inside the branch,
        // so the list serializer is resolved only when placements is written.
        val placementsSer = RemoteAdAutoPreloadConfig.childSerializers[1] as Lazy<SerializationStrategy<List<String>>>
        val placementsValue = value.placements
        val shouldEncodePlacements = structureEncoder.shouldEncodeElementDefault(descriptor, 1)
        if (shouldEncodePlacements || placementsValue != emptyList<String>()) {
            structureEncoder.encodeSerializableElement(descriptor, 1, placementsSer.value, placementsValue)
        }

        val debounceMillisValue = value.debounceMillis
        val shouldEncodeDebounceMillis = structureEncoder.shouldEncodeElementDefault(descriptor, 2)
        // With defaults off, 1000 is left out and 500 is written. Decoding the omitted key yields
        // 1000 again, so the round trip keeps the value.
        if (shouldEncodeDebounceMillis || debounceMillisValue != 1000) {
            structureEncoder.encodeIntElement(descriptor, 2, debounceMillisValue)
        }

        val retryBackoffSecondsSer = RemoteAdAutoPreloadConfig.childSerializers[3] as Lazy<SerializationStrategy<List<Int>>>
        val retryBackoffSecondsValue = value.retryBackoffSeconds
        val shouldEncodeRetryBackoffSeconds = structureEncoder.shouldEncodeElementDefault(descriptor, 3)
        // By list equality, an empty list is written only when the format encodes defaults.
        if (shouldEncodeRetryBackoffSeconds || retryBackoffSecondsValue != emptyList<Int>()) {
            structureEncoder.encodeSerializableElement(
                descriptor,
                3,
                retryBackoffSecondsSer.value,
                retryBackoffSecondsValue
            )
        }

        // endStructure follows the last element and pairs with beginStructure.
        structureEncoder.endStructure(descriptor)
    }
}
