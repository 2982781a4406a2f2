/*
 * Only triggers loadOrders on the view model's remote repository.
 */
package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel

internal suspend fun signOutRequest(viewModel: MinePageViewModel) {
    viewModel.remoteRepository.loadOrders()
}
