/*
 * Checks URLs against host rules, exact or wildcard, after PayTypeParser reduces each URL to a
 * parsed origin; a URL it cannot parse is refused.
 */
package app.bridge

import app.parser.PayTypeParser
import java.util.Collections
import java.util.LinkedHashSet

class OriginPolicy(private val rules: List<OriginRule>) {
    val originUrls: Set<String> = rules.mapTo(LinkedHashSet()) { it.url }.let(Collections::unmodifiableSet)

    fun isAllowed(url: String): Boolean {
        val parsed = PayTypeParser.parseOrigin(url) ?: return false
        return rules.any { rule ->
            if (rule.wildcard) {
                // Wildcard rules match subdomains only: for rule example.com, a.example.com
                // passes, while example.com and .example.com fail.
                parsed.host.length > rule.host.length + 1 &&
                    parsed.host.endsWith(".${rule.host}")
            } else {
                parsed.host == rule.host
            }
        }
    }
    companion object {
        val originPattern = Regex("""https://([^/:?#]+)(?::([0-9]+))?""")

        fun toOrigin(url: String): String? =
            PayTypeParser.parseOrigin(url)?.url
    }
}
