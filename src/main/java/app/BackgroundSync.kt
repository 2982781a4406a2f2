package app

import app.settings.backup.SettingsRepository
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.ValmetiaNewApplication

/**
 * The sync MainActivity starts once setup is done: the member data is fetched once per process,
 * behind the privacy agreement (the application's member sync).
 */
object BackgroundSync {
    @Volatile
    var finished = false

    suspend fun run(activity: MainActivity, repository: SettingsRepository) {
        if (!repository.settings.value.isSetupComplete()) return
        val application = activity.application as ValmetiaNewApplication
        application.startMemberSync()
        finished = application.memberSyncJob != null
    }
}
