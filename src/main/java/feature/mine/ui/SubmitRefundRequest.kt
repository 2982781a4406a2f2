/*
 * Submits a refund for an account and shows the returned message or a default text.
 */
package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlinx.coroutines.flow.update

internal suspend fun submitRefundRequest(viewModel: MinePageViewModel, account: String) {
    val message = viewModel.remoteRepository.refund(account)
    // Removes the account from the in-progress refunds; submitting stays true while others remain.
    viewModel.messageState.update {
        it.copy(
            text = message ?: "已提交退款",
            refundingOrderNos = it.refundingOrderNos - account,
            submitting = (it.refundingOrderNos - account).isNotEmpty()
        )
    }
}
