package app

import app.settings.backup.SettingsRepository
import androidx.lifecycle.withStarted
import app.ui3.ActivityStateAction
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.ValmetiaNewApplication

/**
 * The sync MainActivity starts once setup is done: install attribution starts under its feature flag,
 * and the member data is fetched once per process, behind the privacy agreement (the application's member sync).
 */
object BackgroundSync {
    @Volatile
    var finished = false

    suspend fun run(activity: MainActivity, repository: SettingsRepository) {
        if (!repository.settings.value.isSetupComplete()) return
        val application = activity.application as ValmetiaNewApplication
        activity.withStarted { ActivityStateAction(activity, application.appContentRepository.getMergedConfig(), repository).invoke() }
        application.startMemberSync()
        finished = application.memberSyncJob != null
    }
}
