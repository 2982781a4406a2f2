/*
 * Checks that a text-to-speech WebSocket URL has the exact shape of a signed request, and picks
 * provider configurations out of a list. isValidWssUrl checks the scheme, host, port, path and
 * query parameters, then hands the authorization parameter to isValidAuthorization, which decodes
 * it and checks its four declarations. Both functions wrap their work in runCatching, so any
 * parsing exception yields false instead of propagating.
 */
package speech

import java.net.URI
import java.net.URLDecoder
import java.util.Base64

object XunfeiAuthValidator {
    val ttsHosts = setOf("tts-api.xfyun.cn", "ws-api.xfyun.cn")
    val authHeaders = setOf("authorization", "date", "host")
    val authKeys = setOf("api_key", "algorithm", "headers", "signature")

    val authPattern = Regex("""([a-z_]+)="([^"]*)"""")

    val hexDigits = "0123456789abcdef".toCharArray()
    val defaultAction = ValidatorAction(0)
    val alternateAction = ValidatorAction(1)

    fun isValidWssUrl(urlString: String): Boolean {
        return runCatching {
            if (urlString.isEmpty() || urlString.length > 16_384 || urlString != urlString.trim()) return false
            if (urlString.any(Char::isISOControl)) return false

            val uri = URI(urlString)
            // A port of -1 means none was written, so only an implicit port or an explicit 443
            // passes.
            if (uri.scheme != "wss" || uri.host !in ttsHosts || uri.port !in setOf(-1, 443)) return false
            if (uri.rawPath != "/v2/tts" || uri.rawUserInfo != null || uri.rawFragment != null) return false

            val query = uri.rawQuery ?: return false
            // Every part of the query must be non-blank. A part without '=' gets an empty value
            // and later fails the non-empty check.
            val authParameters = query.split('&')
                .takeIf { parameters -> parameters.isNotEmpty() && parameters.none { it.isBlank() } }
                ?.map { parameter -> parameter.substringBefore('=') to parameter.substringAfter('=', "") }
                ?: return false
            val headersByName = authParameters.groupBy({ it.first }, { it.second })
            // The parameter names must be exactly authorization, date and host. A name may repeat
            // only with the same value: host=a&host=a passes, but host=a&host=b fails.
            if (headersByName.keys != authHeaders) return false
            headersByName.forEach { (_, values) -> if (values.firstOrNull().isNullOrEmpty() || values.distinct().size != 1) return false }
            // The host value is compared in its raw, still percent-encoded form against the parsed
            // URI host.
            if (headersByName["host"]?.firstOrNull() != uri.host) return false
            val authorization = headersByName["authorization"]?.firstOrNull() ?: return false

            isValidAuthorization(authorization)
        }.getOrDefault(false)
    }

    fun isValidAuthorization(authorization: String): Boolean {
        return runCatching {
            // The value is first percent-decoded, then Base64-decoded. The result must split on
            // commas into key="value" pairs with lowercase keys, with no key appearing twice and
            // exactly the four keys in authKeys.
            val encoded = URLDecoder.decode(authorization, Charsets.UTF_8.name())
            val decoded = String(Base64.getDecoder().decode(encoded), Charsets.UTF_8)
            if (decoded.any(Char::isISOControl)) return false
            val declarations = decoded.split(',')
                .map { declaration ->
                    val match = authPattern.matchEntire(declaration.trim()) ?: return false
                    match.groupValues[1] to match.groupValues[2]
                }
            if (declarations.map { it.first }.toSet().size != declarations.size) return false
            val fields = declarations.toMap()
            fields.keys == authKeys && fields["api_key"].orEmpty().isNotEmpty() &&
                fields["api_key"].orEmpty().length <= 4096 &&
                fields["algorithm"] == "hmac-sha256" &&
                fields["headers"] == "host date request-line" &&
                fields["signature"].orEmpty().isNotEmpty() &&
                fields["signature"].orEmpty().length <= 4096
        }.getOrDefault(false)
    }

    /**
     * Returns a three-slot list: Volcengine at index 0, null at index 1 and Xunfei at index 2.
     * Other configuration types are skipped, an empty list gives three nulls, and a second
     * configuration of either provider throws IllegalArgumentException.
     */
    fun selectTtsConfigs(configurations: List<TtsConfig>): ArrayList<TtsConfig?> {
        var volcengine: VolcengineTtsConfiguration? = null
        var xunfei: XunfeiTtsConfiguration? = null
        for (configuration in configurations) {
            when (configuration) {
                is VolcengineTtsConfiguration -> {
                    require(volcengine == null) { "Duplicate Volcengine TTS configuration" }
                    volcengine = configuration
                }
                is XunfeiTtsConfiguration -> {
                    require(xunfei == null) { "Duplicate Xunfei TTS configuration" }
                    xunfei = configuration
                }
            }
        }

        return arrayListOf<TtsConfig?>(volcengine, null, xunfei)
    }
}
