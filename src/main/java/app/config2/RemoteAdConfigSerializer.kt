// Uses the serialization library's published-internal descriptor and serializers.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

/**
 * Custom serializer for RemoteAdConfig with elements 0 enabled, 1 appId, 2 autoPreload and 3
 * placements. The last two are kept as untyped JsonObject values, so their inner keys are not
 * checked here.
 */
internal object RemoteAdConfigSerializer : GeneratedSerializer<RemoteAdConfig> {

    /**
     * Every element is optional; a missing one falls back to false, "" or an empty JsonObject.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.RemoteAdConfig", this, 4).apply {
            addElement("enabled", true)
            addElement("appId", true)
            addElement("autoPreload", true)
            addElement("placements", true)
        }

    /**
     * Serializers are listed in element order, and the descriptor reads its element descriptors
     * from this array. JsonObjectSerializer works only with the Json format's encoder and decoder,
     * so this type can be used only with Json.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(BooleanSerializer, StringSerializer, JsonObjectSerializer, JsonObjectSerializer)

    override fun deserialize(decoder: Decoder): RemoteAdConfig {
        val descriptor = descriptor
        val structureDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        // enabled starts at the default false, so its absence needs no fallback.
        var enabled = false
        var appId: String? = null
        var autoPreload: JsonObject? = null
        var placements: JsonObject? = null

        run {
            var index: Int

            // Sequential mode reads the four elements once each, in index order.
            if (structureDecoder.decodeSequentially()) {
                enabled = structureDecoder.decodeBooleanElement(descriptor, 0)
                appId = structureDecoder.decodeStringElement(descriptor, 1)
                autoPreload = structureDecoder.decodeSerializableElement(descriptor, 2, JsonObjectSerializer, autoPreload)
                placements = structureDecoder.decodeSerializableElement(descriptor, 3, JsonObjectSerializer, placements)
            } else {
                var readAll = true
                while (readAll) {
                    // In keyed mode, -1 marks the end of the object.
                    index = structureDecoder.decodeElementIndex(descriptor)
                    if (index == -1) {
                        readAll = false
                    } else {
                        when (index) {
                            0 -> {
                                enabled = structureDecoder.decodeBooleanElement(descriptor, 0)
                            }

                            1 -> {
                                appId = structureDecoder.decodeStringElement(descriptor, 1)
                            }

                            2 -> {
                                // For a repeated "autoPreload" key the earlier object is passed as
                                // previousValue, and the returned object replaces it.
                                autoPreload = structureDecoder.decodeSerializableElement(descriptor, 2, JsonObjectSerializer, autoPreload)
                            }

                            3 -> {
                                placements = structureDecoder.decodeSerializableElement(descriptor, 3, JsonObjectSerializer, placements)
                            }

                            else -> {
                                // Any index outside 0 to 3 aborts decoding.
                                throw UnknownFieldException(index)
                            }
                        }
                    }
                }
            }
        }

        structureDecoder.endStructure(descriptor)
        // For example, {"appId":"x"} gives enabled false, appId "x" and two empty JsonObjects.
        return RemoteAdConfig(
            enabled,
            appId ?: "",
            autoPreload ?: JsonObject(emptyMap()),
            placements ?: JsonObject(emptyMap()),
        )
    }

    override fun serialize(encoder: Encoder, value: RemoteAdConfig) {
        val descriptor = descriptor
        val structureEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        val enabledValue = value.enabled
        val shouldEncodeEnabled = structureEncoder.shouldEncodeElementDefault(descriptor, 0)
        // true is always written; false is written only when the format encodes defaults.
        if (shouldEncodeEnabled || enabledValue) {
            structureEncoder.encodeBooleanElement(descriptor, 0, enabledValue)
        }

        val appIdValue = value.appId
        val shouldEncodeAppId = structureEncoder.shouldEncodeElementDefault(descriptor, 1)
        if (shouldEncodeAppId || appIdValue != "") {
            structureEncoder.encodeStringElement(descriptor, 1, appIdValue)
        }

        val autoPreloadValue = value.autoPreload
        val shouldEncodeAutoPreload = structureEncoder.shouldEncodeElementDefault(descriptor, 2)
        // The value is compared against a new empty JsonObject, which equals any JsonObject with
        // no keys, so {} is left out unless defaults are encoded.
        if (shouldEncodeAutoPreload || autoPreloadValue != JsonObject(emptyMap())) {
            structureEncoder.encodeSerializableElement(descriptor, 2, JsonObjectSerializer, autoPreloadValue)
        }

        val placementsValue = value.placements
        val shouldEncodePlacements = structureEncoder.shouldEncodeElementDefault(descriptor, 3)
        if (shouldEncodePlacements || placementsValue != JsonObject(emptyMap())) {
            structureEncoder.encodeSerializableElement(descriptor, 3, JsonObjectSerializer, placementsValue)
        }

        // Closes the structure; this must follow the last element written.
        structureEncoder.endStructure(descriptor)
    }
}
