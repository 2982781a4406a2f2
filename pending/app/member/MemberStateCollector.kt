/*
 * Hands each paymentState value to a fresh MemberSyncStep built from the same source and view
 * model.
 */
package app.member

import app.flow.collectLatest
import com.valmetia.newime.feature.member.MemberViewModel

internal class MemberStateCollector(private val viewModel: MemberViewModel) {

    suspend operator fun invoke(source: I3.s<Pair<Long, Boolean>>) {
        viewModel.paymentState
            .collectLatest { MemberSyncStep(source, viewModel)(it) }
    }
}
