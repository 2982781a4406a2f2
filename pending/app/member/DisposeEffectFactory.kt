/*
 * Supplies a DisposableEffect body that ignores its scope. Kind 0 yields a
 * MemberWeeklyActivityDisposable and any other kind yields a PhotoReadContentDisposable, both
 * bound to the same FeedbackState owner.
 */
package app.member

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import app.ui2.FeedbackState
import com.valmetia.newime.app.PhotoReadContentDisposable
import com.valmetia.newime.feature.member.MemberWeeklyActivityDisposable

private class DisposeEffectFactory(
    private val owner: FeedbackState,
    private val kind: Int,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return when (kind) {
            0 -> MemberWeeklyActivityDisposable(owner)
            else -> PhotoReadContentDisposable(owner)
        }
    }
}
