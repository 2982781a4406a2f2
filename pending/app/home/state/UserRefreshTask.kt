/*
 * Triggers the repository's user refresh loader, leaving loading and message state unchanged.
 */
package app.home.state

import app.remote.RemoteLoader
import com.valmetia.newime.feature.home.HomeViewModel

internal suspend fun HomeViewModel.refreshUser() {
    RemoteLoader.refresh(repository.userRefreshLoader)
}
