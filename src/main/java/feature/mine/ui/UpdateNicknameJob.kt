/*
 * Runs one nickname save for ProfileStateHolder and writes the outcome into its state, unless
 * isCurrent marks the request stale. On success it shows the returned profile. A uid mismatch or
 * an exception reopens the editor with the trimmed draft and an error notice.
 */
package feature.mine.ui

import java.util.concurrent.CancellationException

suspend fun updateNicknameJob(
    controller: ProfileStateHolder,
    nickname: String,
    user: PersonalProfileOwner,
    requestVersion: Long,
    currentContent: NicknameEditContent,
) {
    try {
        val updatedProfile = controller.updateNickname(nickname)
        // The answer is dropped if the owner changed or a forced load ran while the save was in
        // flight.
        if (!controller.isCurrent(user, requestVersion)) {
            return
        }
        // A profile for another account is never shown; the editor stays open instead.
        if (updatedProfile.userUid != user.userUid) {
            controller.mutableState.value = State(currentContent.copy(
                draftNickname = nickname,
                editing = true,
                notice = PersonalProfileNotice("用户资料与当前账号不一致，请刷新重试", true),
            ))
            return
        }
        controller.mutableState.value = State(updatedProfile.toPersonalProfileState(
            PersonalProfileNotice("昵称已更新", false)
        ))
    } catch (error: CancellationException) {
        // Rethrowing lets a cancellation from setOwner, load or a resubmit end the coroutine
        // without showing the failure notice.
        throw error
    } catch (_: Exception) {
        if (!controller.isCurrent(user, requestVersion)) {
            return
        }
        controller.mutableState.value = State(currentContent.copy(
            draftNickname = nickname,
            editing = true,
            notice = PersonalProfileNotice("昵称更新失败，请重试", true),
        ))
    }
}
