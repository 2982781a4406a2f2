/*
 * Converts ClientSession to and from any kotlinx.serialization format by hand, through a
 * descriptor of eleven optional elements. The descriptor fixes each element's index, and
 * childSerializers, deserialize and serialize all rely on those indices, so the three must change
 * together. Decoding fills local variables, records each element it reads in a bitmask and passes
 * that mask to the ClientSession constructor along with the values. Encoding writes an element
 * only when it differs from its default or the encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object ClientSessionSerializer : GeneratedSerializer<ClientSession> {
    /**
     * Each element is added with isOptional set to true, so input that lacks a key still decodes
     * and that field keeps its local starting value. The order of addition gives the indices 0 to
     * 10 used below, so inserting or moving an entry shifts every later index.
     */
    override final val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.ClientSession", this, 11).apply {
            addElement("loginType", true)
            addElement("userUid", true)
            addElement("phone", true)
            addElement("token", true)
            addElement("refreshToken", true)
            addElement("tokenExpireAt", true)
            addElement("refreshTokenExpireAt", true)
            addElement("vipLevel", true)
            addElement("vipExpireAt", true)
            addElement("temporaryVipExpireAt", true)
            addElement("autoRenewSubscribed", true)
        }

    override final fun childSerializers(): Array<KSerializer<*>> {
        val serializers = ClientSession.serializers
        // There is one serializer per element, in descriptor order. Element 0, the login type,
        // takes its serializer from index 0 of ClientSession.serializers through value, and the
        // rest use the built-in String, Long, Int and Boolean serializers.
        return arrayOf<KSerializer<*>>(
            serializers[0].value,
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Long.serializer(),
            Long.serializer(),
            Int.serializer(),
            Long.serializer(),
            Long.serializer(),
            Boolean.serializer(),
        )
    }

    /**
     * Reads one structure in one of two ways: every element in index order, or, when the decoder
     * reports keys one at a time, whichever elements appear, in any order.
     */
    override final fun deserialize(decoder: Decoder): ClientSession {
        val composite = decoder.beginStructure(descriptor)
        val serializers = ClientSession.serializers
        var loginType: SessionType? = null
        var userUid: String? = null
        var phone: String? = null
        var token: String? = null
        var refreshToken: String? = null
        // A field keeps its starting value when its element never arrives. The numeric and Boolean
        // starting values are the same ones serialize treats as defaults and skips.
        var tokenExpireAt = 0L
        var refreshTokenExpireAt = 0L
        var vipLevel = 0
        var vipExpireAt = 0L
        var temporaryVipExpireAt = 0L
        var autoRenewSubscribed = false
        // Bit i is set once element i has been read. For example, input holding only token and
        // vipLevel gives 0x8 or 0x80, which is 0x88, or 136.
        var seen = 0
        // Sequential mode reads all eleven elements by index without asking for keys, so no
        // element can be missing and no index needs checking.
        if (composite.decodeSequentially()) {
            loginType =
                composite.decodeSerializableElement(
                    descriptor,
                    0,
                    serializers[0].value as DeserializationStrategy<SessionType>,
                    null,
                )
            userUid = composite.decodeStringElement(descriptor, 1)
            phone = composite.decodeStringElement(descriptor, 2)
            token = composite.decodeStringElement(descriptor, 3)
            refreshToken = composite.decodeStringElement(descriptor, 4)
            tokenExpireAt = composite.decodeLongElement(descriptor, 5)
            refreshTokenExpireAt = composite.decodeLongElement(descriptor, 6)
            vipLevel = composite.decodeIntElement(descriptor, 7)
            vipExpireAt = composite.decodeLongElement(descriptor, 8)
            temporaryVipExpireAt = composite.decodeLongElement(descriptor, 9)
            autoRenewSubscribed = composite.decodeBooleanElement(descriptor, 10)
            // 2047 is 0x7FF, with the eleven low bits set, marking every element as read.
            seen = 2047
        } else {
            var reading = true
            while (reading) {
                // The loop ends only on DECODE_DONE. A repeated index overwrites the earlier
                // value, and an index outside 0 to 10 throws UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        // The login type decoded so far is passed in as the previous value. In
                        // sequential mode that value is null, because nothing has been read yet.
                        loginType =
                            composite.decodeSerializableElement(
                                descriptor,
                                0,
                                serializers[0].value as DeserializationStrategy<SessionType>,
                                loginType,
                            )
                        seen = seen or 1
                    }
                    1 -> {
                        userUid = composite.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        phone = composite.decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        token = composite.decodeStringElement(descriptor, 3)
                        seen = seen or 0x8
                    }
                    4 -> {
                        refreshToken = composite.decodeStringElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        tokenExpireAt = composite.decodeLongElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        refreshTokenExpireAt = composite.decodeLongElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    7 -> {
                        vipLevel = composite.decodeIntElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    8 -> {
                        vipExpireAt = composite.decodeLongElement(descriptor, 8)
                        seen = seen or 0x100
                    }
                    9 -> {
                        temporaryVipExpireAt = composite.decodeLongElement(descriptor, 9)
                        seen = seen or 0x200
                    }
                    10 -> {
                        autoRenewSubscribed = composite.decodeBooleanElement(descriptor, 10)
                        seen = seen or 0x400
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure closes the structure opened above and must follow the last element read, in
        // both modes.
        composite.endStructure(descriptor)
        // The bitmask comes first, followed by the eleven values in descriptor order.
        return ClientSession(
            seen,
            loginType,
            userUid,
            phone,
            token,
            refreshToken,
            tokenExpireAt,
            refreshTokenExpireAt,
            vipLevel,
            vipExpireAt,
            temporaryVipExpireAt,
            autoRenewSubscribed,
        )
    }

    /**
     * Elements are written in index order from 0 to 10, each behind the same test: write it when
     * shouldEncodeElementDefault is true or when the value differs from its default.
     */
    override final fun serialize(encoder: Encoder, value: ClientSession) {
        val composite = encoder.beginStructure(descriptor)
        val loginType = value.loginType
        // The login type's default is SessionType.NONE, so a session still at NONE is left out
        // unless defaults are requested. The cast fits the stored serializer to SessionType.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || loginType != SessionType.NONE) {
            composite.encodeSerializableElement(
                descriptor,
                0,
                ClientSession.serializers[0].value as SerializationStrategy<SessionType>,
                loginType,
            )
        }
        val userUid = value.userUid
        // String elements are skipped when empty. For example, a session holding only a token and
        // vipLevel 2 writes elements 3 and 7 and nothing else.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || userUid != "") {
            composite.encodeStringElement(descriptor, 1, userUid)
        }
        val phone = value.phone
        if (composite.shouldEncodeElementDefault(descriptor, 2) || phone != "") {
            composite.encodeStringElement(descriptor, 2, phone)
        }
        val token = value.token
        if (composite.shouldEncodeElementDefault(descriptor, 3) || token != "") {
            composite.encodeStringElement(descriptor, 3, token)
        }
        val refreshToken = value.refreshToken
        if (composite.shouldEncodeElementDefault(descriptor, 4) || refreshToken != "") {
            composite.encodeStringElement(descriptor, 4, refreshToken)
        }
        val tokenExpireAt = value.tokenExpireAt
        // The Long timestamps and the Int level count as default at zero, so an expiry of 0L is
        // not written.
        if (composite.shouldEncodeElementDefault(descriptor, 5) || tokenExpireAt != 0L) {
            composite.encodeLongElement(descriptor, 5, tokenExpireAt)
        }
        val refreshTokenExpireAt = value.refreshTokenExpireAt
        if (composite.shouldEncodeElementDefault(descriptor, 6) || refreshTokenExpireAt != 0L) {
            composite.encodeLongElement(descriptor, 6, refreshTokenExpireAt)
        }
        val vipLevel = value.vipLevel
        if (composite.shouldEncodeElementDefault(descriptor, 7) || vipLevel != 0) {
            composite.encodeIntElement(descriptor, 7, vipLevel)
        }
        val vipExpireAt = value.vipExpireAt
        if (composite.shouldEncodeElementDefault(descriptor, 8) || vipExpireAt != 0L) {
            composite.encodeLongElement(descriptor, 8, vipExpireAt)
        }
        val temporaryVipExpireAt = value.temporaryVipExpireAt
        if (composite.shouldEncodeElementDefault(descriptor, 9) || temporaryVipExpireAt != 0L) {
            composite.encodeLongElement(descriptor, 9, temporaryVipExpireAt)
        }
        val autoRenewSubscribed = value.autoRenewSubscribed
        // False is the default for this flag, so only true is written unless defaults are
        // requested.
        if (composite.shouldEncodeElementDefault(descriptor, 10) || autoRenewSubscribed) {
            composite.encodeBooleanElement(descriptor, 10, autoRenewSubscribed)
        }
        composite.endStructure(descriptor)
    }
}
