/*
 * Maps each session through toNickname and passes changed results, nulls included, to the holder.
 */
package feature.mine.ui

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal suspend fun observeSettingsFlow(owner: ProfileStateHolder) {
    owner.sessions.map { it?.toNickname() }.distinctUntilChanged().collect(DelegatingCollector(owner, kind = 0))
}
