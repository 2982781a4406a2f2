package app.parser

import app.bridge.Origin
import app.bridge.OriginPolicy
import app.bridge.OriginRule
import java.net.URI
import java.util.Locale

/**
 * Reads page origins and origin rules for the H5 bridge. Only https origins on the default port
 * count; hosts are compared in lower case.
 */
object PayTypeParser {
    fun parseOrigin(url: String): Origin? {
        val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return null
        if (!uri.scheme.equals("https", ignoreCase = true) || uri.userInfo != null) return null
        if (uri.port != -1 && uri.port != 443) return null
        val host = uri.host?.lowercase(Locale.ROOT)?.takeIf { it.isNotBlank() } ?: return null
        return Origin(host)
    }

    /**
     * Throws IllegalArgumentException for a rule whose host is not a plain host name.
     */
    fun parsePolicy(rules: Set<OriginRule>): OriginPolicy {
        rules.forEach { rule ->
            require(parseOrigin("https://${rule.host}")?.host == rule.host) { "Invalid origin rule: ${rule.url}" }
        }
        return OriginPolicy(rules.toList())
    }

    /** Reads rules like "https://host", or with a "*." before the host for its subdomains; null when one does not parse. */
    fun originPolicyOf(vararg patterns: String): OriginPolicy? = runCatching { parsePolicy(originRulesOf(patterns.toList())) }.getOrNull()

    fun originRulesOf(patterns: Collection<String>): Set<OriginRule> = patterns.mapTo(LinkedHashSet()) { pattern ->
        val host = requireNotNull(OriginPolicy.originPattern.matchEntire(pattern.trim())) { "Invalid origin rule: $pattern" }.groupValues[1]
        if (host.startsWith("*.")) OriginRule(host.removePrefix("*."), true) else OriginRule(host, false)
    }
}
