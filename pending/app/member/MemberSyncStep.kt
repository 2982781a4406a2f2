/*
 * Brackets a member-info reload. It pushes the value paired with false into source, reloads member
 * info at the Visible phase, and then pushes the same value paired with true.
 */
package app.member

import com.valmetia.newime.feature.member.MemberViewModel
import image.cache.PreloadPhase

internal class MemberSyncStep(
    private val source: I3.s<Pair<Long, Boolean>>,
    private val viewModel: MemberViewModel,
) {
    suspend operator fun invoke(value: Long) {
        (source as I3.r<Pair<Long, Boolean>>).d.o(value to false)
        viewModel.memberRepository.loadMemberInfo(phase = PreloadPhase.Visible, false)
        (source as I3.r<Pair<Long, Boolean>>).d.o(value to true)
    }
}
