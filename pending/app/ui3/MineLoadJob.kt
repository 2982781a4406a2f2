/*
 * For a signed-in user who owns the pending profile, restores an inactive session or renews an
 * active one, rechecks ownership, syncs that profile and refreshes member data.
 */
package app.ui3

import com.valmetia.newime.app.MainActivity
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

class MineLoadJob(
    private val activity: MainActivity,
    private val pendingProfile: Ref.ObjectRef<ProfileUpdate>,
) {

    suspend operator fun invoke() {
        if (!activity.isUserSignedIn() || !pendingProfile.element.belongsTo(activity.currentUserId())) {
            return
        }
        if (!activity.sessionRepository().store.current().isActive()) {
            activity.sessionRepository().restore()
        } else {
            activity.sessionRepository().renew()
        }
        // The user may have changed while the session was being refreshed.
        if (!activity.isUserSignedIn() || !pendingProfile.element.belongsTo(activity.currentUserId())) {
            return
        }
        activity.mineRemoteRepository.syncProfile(pendingProfile.element.userId)
        try {
            activity.memberRemoteRepository.refresh()
        } catch (e: CancellationException) {
            currentCoroutineContext().ensureActive()
        }
    }
}
