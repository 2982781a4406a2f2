/*
 * Passes each packageState emission to applyPackageInfo, ignoring scope, until that flow completes
 * or the caller is cancelled.
 */
package app.member

import app.coroutines.scope.CoroutineScope
import com.valmetia.newime.feature.member.MemberViewModel

internal class MemberFlowCollector(private val viewModel: MemberViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.memberRepository.packageState.collect { info -> viewModel.applyPackageInfo(info) }
    }
}
