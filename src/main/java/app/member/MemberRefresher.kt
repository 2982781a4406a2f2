/*
 * Asks the repository to refresh member info. The coroutine scope argument is not used.
 */
package app.member

import kotlinx.coroutines.CoroutineScope
import com.valmetia.newime.feature.member.MemberViewModel

internal class MemberRefresher(private val viewModel: MemberViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.memberRepository.refreshMemberInfo()
    }
}
