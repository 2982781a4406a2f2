/*
 * Submits feedback through the view model's repository, marking messageState as submitting before
 * the call. A null result counts as success: it shows a fixed message and gets a new event id.
 */
package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlinx.coroutines.flow.update

suspend fun submitFeedbackJob(
    viewModel: MinePageViewModel,
    subject: String,
    content: String,
) {
    viewModel.messageState.update {
        it.copy(
            text = null,
            submitting = true,
        )
    }
    val submitResult = viewModel.remoteRepository.submitFeedback(subject, content)
    val successMessage = submitResult ?: "反馈提交成功"
    viewModel.messageState.update { state ->
        state.copy(
            text = successMessage,
            submitting = false,
            // A fresh token is issued only when the submission succeeded.
            feedbackSuccessEventId =
                if (submitResult == null) {
                    // Pre-increments the shared counter, so consecutive successes get distinct
                    // ids, for example 4 and then 5.
                    ++viewModel.sequenceNumber
                } else {
                    null
                },
        )
    }
}
