/*
 * Pulls the expiry and the non-blank string fields out of the authorization object; the three
 * public parse functions differ only in the provider tag they pass.
 */
package app

import app.remote.VoiceAuthorizationResponseDto
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import voice.VoiceCredential
import voice.VoiceProvider

/**
 * Turns the backend's voice authorization into a credential: every string field of it is kept,
 * and a credential without a usable value or already expired at now gives null.
 */
internal object VoiceCredentialParser {
    /**
     * A missing key, a nested object or a non-string primitive such as a number all read as the
     * empty string.
     */
    fun readString(credentials: JsonObject, key: String): String =
        (credentials[key] as? JsonPrimitive)?.takeIf { it.isString }?.content.orEmpty()

    fun readExpiresAt(credentials: JsonObject): Long? = (credentials["expiresAt"] as? JsonPrimitive)?.longOrNull

    fun isUsable(value: String): Boolean = value.isNotBlank()

    fun parseAliyunAsr(response: VoiceAuthorizationResponseDto, now: Long) = parse(VoiceProvider.ALIYUN_ASR, response, now)

    fun parseTencentAsr(response: VoiceAuthorizationResponseDto, now: Long) = parse(VoiceProvider.TENCENT_ASR, response, now)

    fun parseXfyunIat(response: VoiceAuthorizationResponseDto, now: Long) = parse(VoiceProvider.XFYUN_IAT, response, now)

    private fun parse(provider: VoiceProvider, response: VoiceAuthorizationResponseDto, now: Long): VoiceCredential? {
        val credentials = response.authorization
        val expiresAt = readExpiresAt(credentials) ?: return null
        // A numeric expiresAt reads as empty here and is dropped, so values holds only the
        // non-blank string fields.
        val values = credentials.keys.associateWith { readString(credentials, it) }.filterValues(::isUsable)
        // An expiry equal to now counts as expired: with now 1000, an expiresAt of 1000 gives
        // null.
        if (values.isEmpty() || expiresAt <= now) return null
        return VoiceCredential(provider = provider, expiresAt = expiresAt, values = values)
    }
}
