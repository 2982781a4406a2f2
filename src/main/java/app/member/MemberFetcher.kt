/*
 * Creates a member order for the plan and channel, adding a payment option and owner key from
 * params when params are present. Without params, or on any non-error result, the order result is
 * returned unchanged. An ErrorResult with params first refreshes member info and reloads mine
 * details, then returns that same error.
 */
package app.member

import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.PaymentChannel
import app.config2.WeeklyPurchaseConfirmation
import app.remote.AuthResult
import app.remote.ErrorResult
import com.valmetia.newime.feature.member.MemberViewModel
import java.util.concurrent.CancellationException

internal class MemberFetcher(
    private val viewModel: MemberViewModel,
    private val query: MemberPlan,
    private val filter: PaymentChannel,
    private val params: WeeklyPurchaseConfirmation?,
) {

    suspend operator fun invoke(): AuthResult {
        val option = params?.let { MemberPaymentOption(it.payOption, it.productCode) }
        val result = viewModel.memberRepository.createMemberOrder(query, filter, option, params?.ownerKey)
        if (result !is ErrorResult || params == null) return result
        viewModel.memberRepository.refreshMemberInfo()
        // A failed details load is swallowed so the original error still comes back. Cancellation
        // is rethrown.
        return try {
            viewModel.mineRemoteRepository.loadDetails()
            result
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            result
        }
    }
}
