/*
 * Runs the user refresh loader, copies any non-null userLoading value into _messages, and clears
 * _isLoading even if the refresh throws.
 */
package app.home.state

import app.remote.RemoteLoader
import com.valmetia.newime.feature.home.HomeViewModel

internal suspend fun HomeViewModel.refreshProfile() {
    try {
        RemoteLoader.refresh(repository.userRefreshLoader)
        repository.userLoading.value?.let { _messages.value = it }
    } finally {
        _isLoading.value = false
    }
}
