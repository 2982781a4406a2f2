// The serializer is written against the library's generated-code classes, which are not public API.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Hand-written serializer for thirteen nullable Boolean flags; a flag the input does not set stays
 * null rather than becoming true or false.
 */
object RemoteFeatureFlagsSerializer : GeneratedSerializer<RemoteFeatureFlags> {
    /**
     * Element positions here are the indices used everywhere below, from 0 for friendChatEnabled
     * to 12 for oneClickLoginEnabled. Adding, removing or reordering an entry means changing the
     * element count of 13, childSerializers, both decode branches, serialize and the constructor
     * call together.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.RemoteFeatureFlags", this, 13).apply {
        // Each element is marked optional, so a decoder accepts input that lacks any of them; each
        // name is the exact key that is read and written.
        addElement("friendChatEnabled", true)
        addElement("voiceInputEnabled", true)
        addElement("voiceReadingEnabled", true)
        addElement("photoReadEnabled", true)
        addElement("quickMemberPurchaseEnabled", true)
        addElement("alipayEnabled", true)
        addElement("wechatPayEnabled", true)
        addElement("customerServiceEnabled", true)
        addElement("updateCheckEnabled", true)
        // The name jalviVelDictionaryUpdateEnabled is used as the serial key exactly as written,
        // so encoded input must match that spelling.
        addElement("jalviVelDictionaryUpdateEnabled", true)
        addElement("attributionEnabled", true)
        addElement("h5BridgeEnabled", true)
        addElement("oneClickLoginEnabled", true)
    }

    /**
     * One nullable Boolean serializer per element, thirteen in total and in descriptor order; the
     * array length must equal the descriptor's element count.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // The same nullable instance is reused for every slot, since all thirteen elements share
        // one type.
        val boolSerializer = BooleanSerializer.nullable
        return arrayOf(
            boolSerializer, boolSerializer, boolSerializer, boolSerializer,
            boolSerializer, boolSerializer, boolSerializer, boolSerializer,
            boolSerializer, boolSerializer, boolSerializer, boolSerializer,
            boolSerializer,
        )
    }

    /**
     * Decodes into local nullable variables first and builds the object only after endStructure
     * has run, so a failure partway through the structure returns no instance at all.
     */
    override fun deserialize(decoder: Decoder): RemoteFeatureFlags {
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        // Every variable starts at null, which is the result for any flag the input omits.
        var friendChatEnabled: Boolean? = null
        var voiceInputEnabled: Boolean? = null
        var voiceReadingEnabled: Boolean? = null
        var photoReadEnabled: Boolean? = null
        var quickMemberPurchaseEnabled: Boolean? = null
        var alipayEnabled: Boolean? = null
        var wechatPayEnabled: Boolean? = null
        var customerServiceEnabled: Boolean? = null
        var updateCheckEnabled: Boolean? = null
        var jalviVelDictionaryUpdateEnabled: Boolean? = null
        var attributionEnabled: Boolean? = null
        var h5BridgeEnabled: Boolean? = null
        var oneClickLoginEnabled: Boolean? = null

        // Taken only when the decoder guarantees all thirteen elements in declared order; null is
        // passed as the previous value because nothing has been read yet.
        if (compositeDecoder.decodeSequentially()) {
            // decodeNullableSerializableElement wraps the non-null BooleanSerializer, so an
            // explicit null in the input decodes to null instead of failing.
            friendChatEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, BooleanSerializer, null)
            voiceInputEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, BooleanSerializer, null)
            voiceReadingEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, BooleanSerializer, null)
            photoReadEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, BooleanSerializer, null)
            quickMemberPurchaseEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, BooleanSerializer, null)
            alipayEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, BooleanSerializer, null)
            wechatPayEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, BooleanSerializer, null)
            customerServiceEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 7, BooleanSerializer, null)
            updateCheckEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 8, BooleanSerializer, null)
            jalviVelDictionaryUpdateEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 9, BooleanSerializer, null)
            attributionEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 10, BooleanSerializer, null)
            h5BridgeEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 11, BooleanSerializer, null)
            // The calls run from index 0 to 12 because a sequential decoder supplies elements in
            // exactly that order.
            oneClickLoginEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 12, BooleanSerializer, null)
        } else {
            // General path: the decoder reports which index comes next until it returns
            // DECODE_DONE, so flags may arrive in any order and any subset may be absent.
            var done = false
            while (!done) {
                // An index outside 0..12 raises UnknownFieldException and ends decoding.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    // The current value is passed as the previous one. For a plain Boolean the
                    // call returns what it just read, so if a key appears twice the later value is
                    // kept.
                    0 -> friendChatEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, BooleanSerializer, friendChatEnabled)
                    1 -> voiceInputEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, BooleanSerializer, voiceInputEnabled)
                    2 -> voiceReadingEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, BooleanSerializer, voiceReadingEnabled)
                    3 -> photoReadEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, BooleanSerializer, photoReadEnabled)
                    4 -> quickMemberPurchaseEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, BooleanSerializer, quickMemberPurchaseEnabled)
                    5 -> alipayEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, BooleanSerializer, alipayEnabled)
                    6 -> wechatPayEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, BooleanSerializer, wechatPayEnabled)
                    7 -> customerServiceEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 7, BooleanSerializer, customerServiceEnabled)
                    8 -> updateCheckEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 8, BooleanSerializer, updateCheckEnabled)
                    9 -> jalviVelDictionaryUpdateEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 9, BooleanSerializer, jalviVelDictionaryUpdateEnabled)
                    10 -> attributionEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 10, BooleanSerializer, attributionEnabled)
                    11 -> h5BridgeEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 11, BooleanSerializer, h5BridgeEnabled)
                    // Index 12 is the last element, so a new flag would need its own branch here
                    // with the next index.
                    12 -> oneClickLoginEnabled = compositeDecoder.decodeNullableSerializableElement(descriptor, 12, BooleanSerializer, oneClickLoginEnabled)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure runs after the loop so the decoder can consume the end of the object before
        // the instance is built.
        compositeDecoder.endStructure(descriptor)
        // Arguments are positional, so their order must match the RemoteFeatureFlags constructor's
        // parameter order as well as the descriptor indices.
        return RemoteFeatureFlags(
            friendChatEnabled, voiceInputEnabled, voiceReadingEnabled, photoReadEnabled,
            quickMemberPurchaseEnabled, alipayEnabled, wechatPayEnabled,
            customerServiceEnabled, updateCheckEnabled, jalviVelDictionaryUpdateEnabled,
            attributionEnabled, h5BridgeEnabled, oneClickLoginEnabled,
        )
    }

    /**
     * Writes each flag under its index; a null flag is left out unless the encoder asks for
     * defaults, in which case it is written as an explicit null.
     */
    override fun serialize(encoder: Encoder, value: RemoteFeatureFlags) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // Example: friendChatEnabled = true is always written. When shouldEncodeElementDefault is
        // false, friendChatEnabled = null produces nothing, and decoding then restores null, so
        // nulls round-trip either way.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.friendChatEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, BooleanSerializer, value.friendChatEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.voiceInputEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, BooleanSerializer, value.voiceInputEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.voiceReadingEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, BooleanSerializer, value.voiceReadingEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.photoReadEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, BooleanSerializer, value.photoReadEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.quickMemberPurchaseEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 4, BooleanSerializer, value.quickMemberPurchaseEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.alipayEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 5, BooleanSerializer, value.alipayEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || value.wechatPayEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 6, BooleanSerializer, value.wechatPayEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || value.customerServiceEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 7, BooleanSerializer, value.customerServiceEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || value.updateCheckEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 8, BooleanSerializer, value.updateCheckEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 9) || value.jalviVelDictionaryUpdateEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 9, BooleanSerializer, value.jalviVelDictionaryUpdateEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 10) || value.attributionEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 10, BooleanSerializer, value.attributionEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 11) || value.h5BridgeEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 11, BooleanSerializer, value.h5BridgeEnabled)
        }
        // The last index written is 12. Each block pairs the same index with the same flag as
        // deserialize does, which keeps encoded and decoded positions aligned.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 12) || value.oneClickLoginEnabled != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 12, BooleanSerializer, value.oneClickLoginEnabled)
        }
        // endStructure closes the object opened by beginStructure and must run once, after the
        // last element.
        compositeEncoder.endStructure(descriptor)
    }
}
