/*
 * Only triggers loadDetails on the view model's remote repository.
 */
package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel

internal suspend fun refreshRequest(viewModel: MinePageViewModel) {
    viewModel.remoteRepository.loadDetails()
}
