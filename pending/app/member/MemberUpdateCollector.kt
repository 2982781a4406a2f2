/*
 * Passes uiState to MathUtils.collectWith with a block that runs a MemberFetcher for the stored
 * plan, channel and confirmation. The fetcher's AuthResult is dropped, and scope is unused.
 */
package app.member

import app.config2.MemberPlan
import app.config2.PaymentChannel
import app.config2.WeeklyPurchaseConfirmation
import app.coroutines.scope.CoroutineScope
import com.valmetia.newime.feature.member.MemberViewModel

internal class MemberUpdateCollector(
    private val viewModel: MemberViewModel,
    private val request: MemberPlan?,
    private val filter: PaymentChannel,
    private val target: WeeklyPurchaseConfirmation?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        MathUtils.collectWith(viewModel.uiState) {
            MemberFetcher(viewModel, request, filter, target)()
        }
    }
}
