/*
 * Turns each distinct raw config into an AdConfig, using JSON looked up by its keyPrefix on the
 * repository dispatcher. Each distinct result is forwarded to the host as ConfigChanged.
 */
package app.ads

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

internal class ConfigCollector(private val host: AdController) {
    suspend fun run() {
        val repo = with(host) { contentRepository }
        repo.rawConfigFlow
            .distinctUntilChanged()
            .map { it.toAdConfig(repo.configJsonOrNull(it.keyPrefix)) }
            .flowOn(repo.dispatcher)
            .distinctUntilChanged()
            .collect(StateEmitter(host, 0))
    }
}
