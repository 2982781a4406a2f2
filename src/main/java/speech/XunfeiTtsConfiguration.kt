/*
 * Holds Xunfei TTS settings and decides whether they are usable at a given time. It also derives a
 * hex SHA-256 digest of the WebSocket URL, and its text form omits that URL.
 */
package speech

import java.security.MessageDigest

/** Xunfei TTS settings; [toString] never prints the WSS URL. */
internal data class XunfeiTtsConfiguration(
    val appId: String,
    val websocketUrl: String,
    val expiresAtEpochMillis: Long,
    val speakers: List<SpeechSpeaker>
) : TtsConfig {

    fun isValid(nowMillis: Long): Boolean {
        // All three must hold; an expiry equal to nowMillis already counts as invalid.
        return appId.isNotBlank() && XunfeiAuthValidator.isValidWssUrl(websocketUrl) && expiresAtEpochMillis > nowMillis
    }

    fun sha256(): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(websocketUrl.encodeToByteArray())
        val hexValue = CharArray(bytes.size * 2)
        bytes.forEachIndexed { index, byte ->
            val value = byte.toInt() and 0xff
            val offset = index * 2
            hexValue[offset] = XunfeiAuthValidator.hexDigits[value ushr 4]
            hexValue[offset + 1] = XunfeiAuthValidator.hexDigits[value and 0x0f]
        }
        return String(hexValue)
    }

    override fun toString(): String =
        "XunfeiTtsConfiguration(valid=${isValid(System.currentTimeMillis())}, websocketUrl=<redacted>, " +
            "expiresAtEpochMillis=$expiresAtEpochMillis, speakers=$speakers)"
}
