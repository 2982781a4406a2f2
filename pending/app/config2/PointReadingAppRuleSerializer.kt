/*
 * Converts PointReadingAppRule to and from kotlinx.serialization formats as six optional elements:
 * an id string, two boolean flags and three string lists. The descriptor from init fixes the
 * element names and indexes 0 to 5. The list elements use serializers taken from
 * PointReadingAppRule.childSerializers at the same indexes, so that array and this descriptor must
 * stay aligned. deserialize collects the values plus a presence bit mask and passes them to the
 * PointReadingAppRule constructor. serialize skips any element still at its empty value unless the
 * encoder wants defaults written.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object PointReadingAppRuleSerializer : GeneratedSerializer<PointReadingAppRule> {
    override val descriptor: SerialDescriptor

    init {
        // The count 6 must equal the number of addElement calls below. Indexes follow call order,
        // so reordering the calls changes which local each index fills.
        val generatedDescriptor =
            PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.PointReadingAppRule", this, 6)
        generatedDescriptor.addElement("id", true)
        generatedDescriptor.addElement("packageNames", true)
        generatedDescriptor.addElement("allowTextInsideInteractiveContainers", true)
        generatedDescriptor.addElement("allowContainerContentDescription", true)
        generatedDescriptor.addElement("fallbackTextViewIds", true)
        generatedDescriptor.addElement("preferEventDescriptionWhenTextContains", true)
        descriptor = generatedDescriptor
    }

    /**
     * Indexes 1, 4 and 5 reuse the rule's own list serializers, so encoding, decoding and this
     * array all agree on a single serializer per list element.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        PointReadingAppRule.childSerializers[1].value,
        Boolean.serializer(),
        Boolean.serializer(),
        PointReadingAppRule.childSerializers[4].value,
        PointReadingAppRule.childSerializers[5].value,
    )

    /**
     * The casts from the shared list serializers back to List<String> cannot be checked at run
     * time; this suppression covers them.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): PointReadingAppRule {
        val serialDesc: SerialDescriptor = descriptor
        val composite: CompositeDecoder = decoder.beginStructure(serialDesc)
        val serializers = PointReadingAppRule.childSerializers
        var seen: Int
        var id: String? = null
        var packageNames: List<String>? = null
        // The flags start as false rather than null, so an absent flag reaches the constructor as
        // false with its bit clear.
        var allowTextInsideInteractiveContainers: Boolean = false
        var allowContainerContentDescription: Boolean = false
        var fallbackTextViewIds: List<String>? = null
        var preferEventDescriptionWhenTextContains: List<String>? = null
        if (composite.decodeSequentially()) {
            id = composite.decodeStringElement(serialDesc, 0)
            // In sequential mode all six elements arrive in order, so the mask is 0b111111, i.e.
            // 63.
            seen = 0b111111
            packageNames = composite.decodeSerializableElement(serialDesc, 1, serializers[1].value, null) as List<String>?
            allowTextInsideInteractiveContainers = composite.decodeBooleanElement(serialDesc, 2)
            allowContainerContentDescription = composite.decodeBooleanElement(serialDesc, 3)
            fallbackTextViewIds = composite.decodeSerializableElement(serialDesc, 4, serializers[4].value, null) as List<String>?
            preferEventDescriptionWhenTextContains = composite.decodeSerializableElement(serialDesc, 5, serializers[5].value, null) as List<String>?
        } else {
            var reading: Boolean = true
            seen = 0b0
            while (reading) {
                val index: Int = composite.decodeElementIndex(serialDesc)
                // The branches follow no index order, but each index matches exactly one branch,
                // so their order changes nothing. For example, input with only id and
                // allowContainerContentDescription gives 0b1 or 0b1000, i.e. 9.
                when (index) {
                    0 -> {
                        id = composite.decodeStringElement(serialDesc, 0)
                        seen = seen or 0b1
                    }
                    CompositeDecoder.DECODE_DONE -> {
                        reading = false
                    }
                    1 -> {
                        // The list read so far is passed as the previous value, which the decoder
                        // may use when the key repeats.
                        packageNames = composite.decodeSerializableElement(serialDesc, 1, serializers[1].value, packageNames) as List<String>?
                        seen = seen or 0b10
                    }
                    5 -> {
                        seen = seen or 0b100000
                        preferEventDescriptionWhenTextContains = composite.decodeSerializableElement(serialDesc, 5, serializers[5].value, preferEventDescriptionWhenTextContains) as List<String>?
                    }
                    3 -> {
                        allowContainerContentDescription = composite.decodeBooleanElement(serialDesc, 3)
                        seen = seen or 0b1000
                    }
                    2 -> {
                        allowTextInsideInteractiveContainers = composite.decodeBooleanElement(serialDesc, 2)
                        seen = seen or 0b100
                    }
                    4 -> {
                        fallbackTextViewIds = composite.decodeSerializableElement(serialDesc, 4, serializers[4].value, fallbackTextViewIds) as List<String>?
                        seen = seen or 0b10000
                    }
                    else -> {
                        // Indexes outside 0 to 5 end decoding with an exception.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }
        composite.endStructure(serialDesc)
        // The mask goes first, followed by the six values in element index order.
        return PointReadingAppRule(seen, id, packageNames, allowTextInsideInteractiveContainers, allowContainerContentDescription, fallbackTextViewIds, preferEventDescriptionWhenTextContains)
    }

    override fun serialize(encoder: Encoder, value: PointReadingAppRule) {
        val serialDesc: SerialDescriptor = descriptor
        val composite: CompositeEncoder = encoder.beginStructure(serialDesc)
        if (composite.shouldEncodeElementDefault(serialDesc, 0) ||
            value.id != "") {
            composite.encodeStringElement(serialDesc, 0, value.id)
        }
        if (composite.shouldEncodeElementDefault(serialDesc, 1) ||
            value.packageNames != emptyList<Any?>()) {
            // The serializer array is fetched inside each branch, so it is read only when that
            // list is actually written.
            val serializers = PointReadingAppRule.childSerializers
            composite.encodeSerializableElement(serialDesc, 1, serializers[1].value, value.packageNames)
        }
        // Unless defaults are forced, a flag is written only when it is true; a false flag is left
        // out.
        if (composite.shouldEncodeElementDefault(serialDesc, 2) ||
            value.allowTextInsideInteractiveContainers) {
            composite.encodeBooleanElement(serialDesc, 2, value.allowTextInsideInteractiveContainers)
        }
        if (composite.shouldEncodeElementDefault(serialDesc, 3) ||
            value.allowContainerContentDescription) {
            composite.encodeBooleanElement(serialDesc, 3, value.allowContainerContentDescription)
        }
        if (composite.shouldEncodeElementDefault(serialDesc, 4) ||
            value.fallbackTextViewIds != emptyList<Any?>()) {
            val serializers = PointReadingAppRule.childSerializers
            composite.encodeSerializableElement(serialDesc, 4, serializers[4].value, value.fallbackTextViewIds)
        }
        // This follows the same rule as the other lists: an empty
        // preferEventDescriptionWhenTextContains is omitted unless defaults are forced.
        if (composite.shouldEncodeElementDefault(serialDesc, 5) ||
            value.preferEventDescriptionWhenTextContains != emptyList<Any?>()) {
            val serializers = PointReadingAppRule.childSerializers
            composite.encodeSerializableElement(serialDesc, 5, serializers[5].value, value.preferEventDescriptionWhenTextContains)
        }
        composite.endStructure(serialDesc)
    }
}
