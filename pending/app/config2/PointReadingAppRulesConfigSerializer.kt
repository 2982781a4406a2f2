/*
 * Converts PointReadingAppRulesConfig to and from a kotlinx.serialization structure with one
 * optional element, "apps", which holds a list of PointReadingAppRule. Both directions use the
 * list serializer stored at index 0 of the class's `$childSerializers`, read through `.value`.
 * Decoding opens the structure, reads the element either in order or through an index loop, closes
 * the structure, and then builds the config. Encoding writes "apps" only when needed. The
 * file-level suppressions and opt-in give it access to internal serialization APIs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object PointReadingAppRulesConfigSerializer : GeneratedSerializer<PointReadingAppRulesConfig> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.PointReadingAppRulesConfig", this, 1).apply {
            // The true flag marks "apps" as optional, so input without it still decodes.
            addElement("apps", true)
        }

    /**
     * Returns the same serializer that element 0 uses for encoding and decoding.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(PointReadingAppRulesConfig.`$childSerializers`[0].value)

    override fun deserialize(decoder: Decoder): PointReadingAppRulesConfig {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Null means the element has not been read yet; it is also passed back as the previous
        // value on each read.
        var items: List<PointReadingAppRule>? = null
        // In sequential mode the decoder supplies element 0 directly, without an index loop.
        if (composite.decodeSequentially()) {
            items = composite.decodeSerializableElement(descriptor, 0, PointReadingAppRulesConfig.`$childSerializers`[0].value as DeserializationStrategy<List<PointReadingAppRule>>, items)
        } else {
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> items = composite.decodeSerializableElement(descriptor, 0, PointReadingAppRulesConfig.`$childSerializers`[0].value as DeserializationStrategy<List<PointReadingAppRule>>, items)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // When "apps" is absent the result gets an empty list, the same as the default.
        return PointReadingAppRulesConfig(items ?: emptyList())
    }

    override fun serialize(encoder: Encoder, value: PointReadingAppRulesConfig) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        val companion = PointReadingAppRulesConfig.Companion
        // An empty list is skipped unless the encoder asks for defaults, so with defaults off,
        // apps = [] produces a structure with no elements.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.apps != emptyList<PointReadingAppRule>()) {
            composite.encodeSerializableElement(descriptor, 0, PointReadingAppRulesConfig.`$childSerializers`[0].value as SerializationStrategy<List<PointReadingAppRule>>, value.apps)
        }
        composite.endStructure(descriptor)
    }
}
