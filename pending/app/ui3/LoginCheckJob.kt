/*
 * Sends the pending profile update to the remote repository when a user is signed in and the
 * update belongs to that user, returning the repository's result, and otherwise returns false.
 */
package app.ui3

import com.valmetia.newime.app.MainActivity
import kotlin.jvm.internal.Ref

class LoginCheckJob(
    private val activity: MainActivity,
    private val pendingProfile: Ref.ObjectRef<ProfileUpdate>,
) {

    suspend operator fun invoke(): Boolean {
        if (activity.isUserSignedIn()) {
            if (pendingProfile.element.belongsTo(activity.currentUserId())) {
                val profile = pendingProfile.element
                return activity.mineRemoteRepository.updateProfile(
                    profile.userId,
                    profile.nickname,
                    profile.avatarUrl,
                    profile.signature,
                )
            }
        }
        return false
    }
}
