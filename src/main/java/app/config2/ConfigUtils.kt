/*
 * Parses, validates and matches lists of Document entries, comparing URLs by their normalized
 * https host. parseSources builds such a list from JSON, and mergeByLabel and findByLabel then
 * pick entries by label or title.
 */
package app.config2

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object ConfigUtils {
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }

    /**
     * Output keeps remote's order and size. A fallback with the same label replaces the remote
     * entry only when both URLs reduce to the same https host, and among duplicate fallback labels
     * the last one wins.
     */
    fun mergeByLabel(remote: List<Document>, fallback: List<Document>): ArrayList<Document> {
        val fallbackByLabel = fallback.associateBy { it.label }
        return remote.mapTo(ArrayList<Document>(remote.size)) { remoteDocument ->
            fallbackByLabel[remoteDocument.label]?.takeIf {
                containsSameHost(it.url, listOf(remoteDocument.url))
            } ?: remoteDocument
        }
    }

    // Reduces an https URL on port 443 without credentials to "https://host"; anything else gives null
    fun normalizeHttpsUrl(raw: String): String? {
        val url = raw.trim().toHttpUrlOrNull() ?: return null
        if (url.isHttps && url.port == 443 && url.username.isEmpty() && url.password.isEmpty()) {
            return "https://" + url.host
        }
        return null
    }

    fun findByLabel(label: String, list: List<Document>): Document? {
        // Surrounding 《》 is stripped and then re-added, so both "《X》" and "X" match a label "《X》";
        // failing that, the bare text is matched against titles.
        val t = label.trim().removeSurrounding("《", "》")
        return list.firstOrNull { it.label == "《$t》" } ?: list.firstOrNull { it.title == t }
    }

    fun containsSameHost(value: String, candidates: List<String>): Boolean {
        val normalized = normalizeHttpsUrl(value) ?: return false
        return candidates.any { normalizeHttpsUrl(it) == normalized }
    }

    fun parseSources(raw: String): ArrayList<Document> {
        val seenLabels = HashSet<String>()
        // Malformed JSON gives an empty list. Entries with a blank field or an unacceptable URL
        // are dropped, and for a repeated label only the first survives because add returns false
        // for it.
        return runCatching { json.decodeFromString<List<Document>>(raw) }
            .getOrDefault(emptyList())
            .map { it.copy(title = it.title.trim(), label = it.label.trim(), url = it.url.trim(), version = it.version.trim()) }
            .filter { it.title.isNotBlank() && it.label.isNotBlank() && it.version.isNotBlank() && normalizeHttpsUrl(it.url) != null }
            .filterTo(ArrayList<Document>()) { seenLabels.add(it.label) }
    }

    /** The plan's own channels, in its order, that are enabled. */
    fun filterEnabledPlatforms(plan: MemberPlan, enabledChannels: List<PaymentChannel>): List<PaymentChannel> =
        plan.paymentChannels.filter { it in enabledChannels }
}
