package app.home.state

import app.remote.ClientSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow read off [source]; kind 1 (the only one built): the signed-in session's user uid, so the mine page
 * reloads the membership when the account changes.
 */
class DerivedFlow(private val source: Flow<*>, private val kind: Int) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect { collector.emit((it as ClientSession).userUid) }
    }
}
