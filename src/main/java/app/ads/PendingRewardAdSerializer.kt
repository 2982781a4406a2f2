/*
 * Hand-written kotlinx.serialization serializer for PendingRewardAd with 17 elements at fixed
 * indices. The init-built descriptor names indices 0–16 and marks 5 and 8–14 as optional.
 * childSerializers gives the serializer for each index, taking stage's from
 * PendingRewardAd.serializers. Both decode paths and the encoder address elements by these same
 * indices. A field added or moved must therefore change the descriptor, childSerializers, both
 * decode branches, the constructor call and serialize together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object PendingRewardAdSerializer : GeneratedSerializer<PendingRewardAd> {
    /**
     * Assigned once in init; its element indices are the ids passed to every encode and decode
     * call below.
     */
    override val descriptor: SerialDescriptor

    init {
        // The 17 must equal the number of addElement calls; the boolean marks whether an element
        // may be absent from input.
        val serialDesc = PluginGeneratedSerialDescriptor("com.valmetia.newime.app.ad.PendingRewardAd", this, 17).apply {
            addElement("ownerUid", false)
            addElement("ownerTypeName", false)
            addElement("grantDigest", false)
            addElement("placementName", false)
            addElement("sceneName", false)
            // Every optional element is a nullable string, and when it is absent from input
            // decoding leaves it null.
            addElement("sourceRewardInstanceId", true)
            addElement("requestId", false)
            addElement("stage", false)
            addElement("requestExpiresAt", true)
            addElement("orderNo", true)
            addElement("adPlacementId", true)
            addElement("expiresAt", true)
            addElement("eventId", true)
            addElement("rewardedAt", true)
            addElement("reconciledAt", true)
            addElement("createdAtEpochMillis", false)
            addElement("updatedAtEpochMillis", false)
        }
        descriptor = serialDesc
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index 7 comes from PendingRewardAd.serializers, unwrapped with .value; deserialize and
        // serialize use the same entry, so all three stay consistent.
        val typed = PendingRewardAd.serializers
        return arrayOf(
            StringSerializer, // 0: ownerUid
            StringSerializer, // 1: ownerTypeName
            StringSerializer, // 2: grantDigest
            StringSerializer, // 3: placementName
            StringSerializer, // 4: sceneName
            StringSerializer.nullable, // 5: sourceRewardInstanceId (optional)
            StringSerializer, // 6: requestId
            typed[7].value,        // 7: stage
            StringSerializer.nullable, // 8: requestExpiresAt (optional)
            StringSerializer.nullable, // 9: orderNo (optional)
            StringSerializer.nullable, // 10: adPlacementId (optional)
            StringSerializer.nullable, // 11: expiresAt (optional)
            StringSerializer.nullable, // 12: eventId (optional)
            StringSerializer.nullable, // 13: rewardedAt (optional)
            StringSerializer.nullable, // 14: reconciledAt (optional)
            LongSerializer,   // 15: createdAtEpochMillis
            LongSerializer    // 16: updatedAtEpochMillis
        )
    }

    override fun deserialize(decoder: Decoder): PendingRewardAd {
        // Paired with the endStructure call that follows both decode branches.
        val struct = decoder.beginStructure(descriptor)
        val typed = PendingRewardAd.serializers

        // All start null so that a required element that never arrives fails at the !! checks when
        // the result is built.
        var ownerUid: String? = null
        var ownerTypeName: String? = null
        var grantDigest: String? = null
        var placementName: String? = null
        var sceneName: String? = null
        var sourceId: String? = null
        var requestId: String? = null
        var stage: AdStage? = null
        var requestExpiresAt: String? = null
        var orderNo: String? = null
        var adPlacementId: String? = null
        var expiresAt: String? = null
        var eventId: String? = null
        var rewardedAt: String? = null
        var reconciledAt: String? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null

        // Taken only when the format promises every element in index order, so each is read once
        // by fixed index without asking for indices.
        if (struct.decodeSequentially()) {
            // 顺序解码
            ownerUid = struct.decodeStringElement(descriptor, 0)
            ownerTypeName = struct.decodeStringElement(descriptor, 1)
            grantDigest = struct.decodeStringElement(descriptor, 2)
            placementName = struct.decodeStringElement(descriptor, 3)
            sceneName = struct.decodeStringElement(descriptor, 4)
            sourceId = struct.decodeNullableSerializableElement(descriptor, 5, StringSerializer, null)
            requestId = struct.decodeStringElement(descriptor, 6)
            // The cast narrows the untyped serializer's result to AdStage; any other decoded type
            // throws ClassCastException.
            stage = struct.decodeSerializableElement(descriptor, 7, typed[7].value) as AdStage

            requestExpiresAt = struct.decodeNullableSerializableElement(descriptor, 8, StringSerializer, null)
            orderNo = struct.decodeNullableSerializableElement(descriptor, 9, StringSerializer, null)
            adPlacementId = struct.decodeNullableSerializableElement(descriptor, 10, StringSerializer, null)
            expiresAt = struct.decodeNullableSerializableElement(descriptor, 11, StringSerializer, null)
            eventId = struct.decodeNullableSerializableElement(descriptor, 12, StringSerializer, null)
            rewardedAt = struct.decodeNullableSerializableElement(descriptor, 13, StringSerializer, null)
            reconciledAt = struct.decodeNullableSerializableElement(descriptor, 14, StringSerializer, null)

            createdAt = struct.decodeLongElement(descriptor, 15)
            updatedAt = struct.decodeLongElement(descriptor, 16)
        } else {
            var done = false
            while (!done) {
                // Index loop: the format reports each present element's index in any order,
                // DECODE_DONE ends it, absent optional elements stay null and an index outside
                // 0–16 throws UnknownFieldException.
                when (val i = struct.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> ownerUid = struct.decodeStringElement(descriptor, 0)
                    1 -> ownerTypeName = struct.decodeStringElement(descriptor, 1)
                    2 -> grantDigest = struct.decodeStringElement(descriptor, 2)
                    3 -> placementName = struct.decodeStringElement(descriptor, 3)
                    4 -> sceneName = struct.decodeStringElement(descriptor, 4)
                    // The current value is passed as previousValue; for a string a repeated
                    // element simply replaces the earlier one.
                    5 -> sourceId = struct.decodeNullableSerializableElement(descriptor, 5, StringSerializer, sourceId)
                    6 -> requestId = struct.decodeStringElement(descriptor, 6)
                    7 -> stage = struct.decodeSerializableElement(descriptor, 7, typed[7].value, stage) as AdStage
                    8 -> requestExpiresAt = struct.decodeNullableSerializableElement(descriptor, 8, StringSerializer, requestExpiresAt)
                    9 -> orderNo = struct.decodeNullableSerializableElement(descriptor, 9, StringSerializer, orderNo)
                    10 -> adPlacementId = struct.decodeNullableSerializableElement(descriptor, 10, StringSerializer, adPlacementId)
                    11 -> expiresAt = struct.decodeNullableSerializableElement(descriptor, 11, StringSerializer, expiresAt)
                    12 -> eventId = struct.decodeNullableSerializableElement(descriptor, 12, StringSerializer, eventId)
                    13 -> rewardedAt = struct.decodeNullableSerializableElement(descriptor, 13, StringSerializer, rewardedAt)
                    14 -> reconciledAt = struct.decodeNullableSerializableElement(descriptor, 14, StringSerializer, reconciledAt)
                    15 -> createdAt = struct.decodeLongElement(descriptor, 15)
                    16 -> updatedAt = struct.decodeLongElement(descriptor, 16)
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // Runs after either branch so the decoder can finish the structure before the object is
        // built.
        struct.endStructure(descriptor)

        // Arguments are positional and must follow PendingRewardAd's constructor order; a missing
        // required element, e.g. requestId, throws NullPointerException here, while optional ones
        // pass null through.
        return PendingRewardAd(
            ownerUid!!,
            ownerTypeName!!,
            grantDigest!!,
            placementName!!,
            sceneName!!,
            sourceId,
            requestId!!,
            stage!!,
            requestExpiresAt,
            orderNo,
            adPlacementId,
            expiresAt,
            eventId,
            rewardedAt,
            reconciledAt,
            createdAt!!,
            updatedAt!!
        )
    }

    override fun serialize(encoder: Encoder, value: PendingRewardAd) {
        val struct = encoder.beginStructure(descriptor)
        val typed = PendingRewardAd.serializers

        // required
        struct.encodeStringElement(descriptor, 0, value.ownerUid)
        struct.encodeStringElement(descriptor, 1, value.ownerTypeName)
        struct.encodeStringElement(descriptor, 2, value.grantDigest)
        struct.encodeStringElement(descriptor, 3, value.placementName)
        struct.encodeStringElement(descriptor, 4, value.sceneName)

        // optional → 使用 shouldEncodeElementDefault 判断是否需要编码
        if (struct.shouldEncodeElementDefault(descriptor, 5) || value.sourceRewardInstanceId != null) {
            struct.encodeNullableSerializableElement(descriptor, 5, StringSerializer, value.sourceRewardInstanceId)
        }
        struct.encodeStringElement(descriptor, 6, value.requestId)
        // typed[7] has no static element type, so it is cast to an AdStage strategy to accept
        // value.stage.
        @Suppress("UNCHECKED_CAST")
        struct.encodeSerializableElement(descriptor, 7, typed[7].value as SerializationStrategy<AdStage>, value.stage)

        // The same rule applies to indices 8–14: a null timestamp, order number, placement id or
        // event id is skipped unless the format encodes defaults.
        if (struct.shouldEncodeElementDefault(descriptor, 8) || value.requestExpiresAt != null) {
            struct.encodeNullableSerializableElement(descriptor, 8, StringSerializer, value.requestExpiresAt)
        }
        if (struct.shouldEncodeElementDefault(descriptor, 9) || value.orderNo != null) {
            struct.encodeNullableSerializableElement(descriptor, 9, StringSerializer, value.orderNo)
        }
        if (struct.shouldEncodeElementDefault(descriptor, 10) || value.adPlacementId != null) {
            struct.encodeNullableSerializableElement(descriptor, 10, StringSerializer, value.adPlacementId)
        }
        if (struct.shouldEncodeElementDefault(descriptor, 11) || value.expiresAt != null) {
            struct.encodeNullableSerializableElement(descriptor, 11, StringSerializer, value.expiresAt)
        }
        if (struct.shouldEncodeElementDefault(descriptor, 12) || value.eventId != null) {
            struct.encodeNullableSerializableElement(descriptor, 12, StringSerializer, value.eventId)
        }
        if (struct.shouldEncodeElementDefault(descriptor, 13) || value.rewardedAt != null) {
            struct.encodeNullableSerializableElement(descriptor, 13, StringSerializer, value.rewardedAt)
        }
        if (struct.shouldEncodeElementDefault(descriptor, 14) || value.reconciledAt != null) {
            struct.encodeNullableSerializableElement(descriptor, 14, StringSerializer, value.reconciledAt)
        }

        // required longs
        struct.encodeLongElement(descriptor, 15, value.createdAtEpochMillis)
        // The two required longs are always written, so decoding in either branch always finds
        // values for !!.
        struct.encodeLongElement(descriptor, 16, value.updatedAtEpochMillis)

        // Closes the structure opened at the start; without it the encoder would not finish the
        // object.
        struct.endStructure(descriptor)
    }
}
