package app

import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.Job

/**
 * Completion handler of one of the application's runtime jobs: clears the job's field when it still
 * holds this job, so that the next start launches a fresh one. field: 0 member sync, 1 startup
 * collection, 2 remote-config refresh, 3 dictionary update, 4 remote-config collection.
 */
class ClipboardLayoutWatch(
    private val application: ValmetiaNewApplication,
    private val job: Job,
    private val field: Int,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        synchronized(application) {
            when (field) {
                0 -> if (application.memberSyncJob === job) application.memberSyncJob = null
                1 -> if (application.startupCollectJob === job) application.startupCollectJob = null
                2 -> if (application.remoteConfigRefreshJob === job) application.remoteConfigRefreshJob = null
                3 -> if (application.privacySessionJob === job) application.privacySessionJob = null
                else -> if (application.remoteConfigCollectJob === job) application.remoteConfigCollectJob = null
            }
        }
    }
}
