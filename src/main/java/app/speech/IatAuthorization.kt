/*
 * Holds a key, a signed request URL and an expiry, and decides whether that authorization can
 * still be used. isValidAt needs a nonblank key, an expiry later than the given time and a URL
 * that passes checkSignedUrl. That check tests the endpoint, then the host and date query
 * parameters, then the fields decoded from the authorization parameter. Any parse or decode
 * exception inside the URL check counts as invalid. toString reports only validity, so the key and
 * URL never appear in its text.
 */
package app.speech

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Base64

internal data class IatAuthorization(
    val apiKey: String = "",
    val requestUrl: String = "",
    val expiryMillis: Long = 0,
) {
    /**
     * With the default values the key is empty, so a default instance is never valid.
     */
    fun isValidAt(nowMillis: Long): Boolean = apiKey.isNotBlank() &&
        runCatching { checkSignedUrl(URI(requestUrl)) }.getOrDefault(false) &&
        expiryMillis > nowMillis

    override fun toString(): String = "XunfeiIatAuthorization(valid=${isValidAt(System.currentTimeMillis())})"
    private fun checkSignedUrl(u: URI): Boolean {
        // Port -1 means the URL names no port, so it is accepted alongside an explicit 443.
        if (u.scheme != "wss" || u.host != "iat-api.xfyun.cn" || u.port !in listOf(-1, 443)
            || u.rawPath != "/v2/iat"
        ) {
            return false
        }
        // Names and values are URL-decoded and grouped into lists, so singleOrNull below rejects a
        // repeated parameter such as host given twice. A pair without '=' gets an empty value.
        val query = u.rawQuery.orEmpty().split('&').filter { it.isNotBlank() }
            .map {
                URLDecoder.decode(it.substringBefore('='), StandardCharsets.UTF_8.name()) to
                    URLDecoder.decode(
                        it.substringAfter('=', ""),
                        StandardCharsets.UTF_8.name(),
                    )
            }
            .groupBy({ it.first }, { it.second })
        if (query["host"]?.singleOrNull() != "iat-api.xfyun.cn" ||
            query["date"]?.singleOrNull()?.isNotBlank() != true
        ) {
            return false
        }
        // A malformed Base64 value throws here, and the runCatching in isValidAt turns that into
        // false.
        val authorization = query["authorization"]
            ?.singleOrNull()
            ?.let { Base64.getDecoder().decode(it) }
            ?.toString(StandardCharsets.UTF_8) ?: return false
        // Name and value come from fieldPattern's two groups; when a name repeats, the last value
        // wins.
        val fields = IatAuthorizationRules.fieldPattern
            .findAll(authorization)
            .associate { it.groupValues[1] to it.groupValues[2] }
        val signature = fields["signature"]
            ?.let { Base64.getDecoder().decode(it) } ?: return false

        // Exact set equality rejects both missing and extra fields, and the signature must decode
        // to 32 bytes, the size of an HMAC-SHA256 output.
        return fields.keys == IatAuthorizationRules.expectedFields &&
            fields["api_key"]?.length == 32 && fields["algorithm"] == "hmac-sha256" &&
            fields["headers"] == "host date request-line" && signature.size == 32
    }
}
