package app.core

import app.speech.InputMode2

/**
 * Kind 11: the catalog of the voice vendor lanes: a factory per lane, of which those that [check]
 * names (the current configuration's vendor, while its credential holds) are available.
 */
internal class IndexedFunction(val kind: Int, val check: () -> Any?, val factories: Map<InputMode2, () -> Any>) {
    @Suppress("UNCHECKED_CAST")
    fun availableProviders(): Set<InputMode2> = (check() as Set<InputMode2>).filterTo(LinkedHashSet()) { it in factories }
}
