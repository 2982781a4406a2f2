/*
 * Fetches profile data for a holder and publishes a State or an ErrorInfo, dropping the outcome if
 * the profile or session changed meanwhile.
 */
package feature.mine.ui

import feature.mine.ui.PersonalProfileOwner
import java.util.concurrent.CancellationException

internal suspend fun loadUserProfile(
    holder: ProfileStateHolder,
    profile: PersonalProfileOwner,
    sessionId: Long
) {
    try {
        val loaded = holder.dataSource()
        if (!holder.isCurrent(profile, sessionId)) {
            return
        }
        // A differing uid becomes an error rather than showing another account's data.
        val state = if (loaded.userUid == profile.userUid) {
            State(loaded.toPersonalProfileState(null))
        } else {
            ErrorInfo(profile, "用户资料与当前账号不一致，请刷新重试")
        }
        holder.mutableState.value = state
    } catch (error: CancellationException) {
        // Rethrown so cancellation is not reported as a load failure.
        throw error
    } catch (error: Exception) {
        if (!holder.isCurrent(profile, sessionId)) {
            return
        }
        holder.mutableState.value = ErrorInfo(profile, "用户资料加载失败，请重试")
    }
}
