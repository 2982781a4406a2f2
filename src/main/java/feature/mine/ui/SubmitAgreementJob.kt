/*
 * Sends agreementText as a ResultCheckCall through the view model's remote repository. It shows
 * the returned text, or a fixed message when the result is null, and clears submitting.
 */
package feature.mine.ui

import app.remote.ResultCheckCall
import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlinx.coroutines.flow.update

suspend fun submitAgreementJob(viewModel: MinePageViewModel, agreementText: String) {
    val result = viewModel.remoteRepository.runAction(
        ResultCheckCall(agreementText)
    )
    viewModel.messageState.update {
        it.copy(text = result ?: "已提交解约", submitting = false)
    }
}
