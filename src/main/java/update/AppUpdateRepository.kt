package update

import android.content.Context
import app.config2.AppConfigRepository
import androidx.core.content.pm.PackageInfoCompat
import app.update.UpdateActionEvent
import app.update.UpdateConfig
import app.update.UpdateEnvironment
import app.update.UpdateInfo
import app.update.UpdateResult
import app.update.UpdateStatus
import com.king.app.updater.AppUpdater
import com.valmetia.newime.app.update.OfficialUpdateStartListener
import com.valmetia.newime.app.update.UpdateChecker

/**
 * The update dialog's source: checks the update config (from the remote config, handed in by
 * [updateConfig]) against the installed version, and downloads an offered package, which is then
 * verified and installed through [handler].
 */
internal class AppUpdateRepository(
    context: Context,
    private val updateConfig: suspend () -> UpdateConfig?,
) {
    /** The update config is the remote config's IME_UPDATE_CONFIG, as last loaded. */
    constructor(context: Context, appConfigRepository: AppConfigRepository) :
        this(context, { appConfigRepository.getMergedConfig().updateConfig })

    val handler = UpdateChecker(context)

    /** The first commit's check: the config against the installed version, through [handler]. */
    private val checker = z2.UpdateChecker(updateConfig, ::environment, handler)

    suspend fun check(): UpdateResult = checker.checkUpdate()

    private fun environment(): UpdateEnvironment {
        val context = handler.appContext
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val installer = runCatching { context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName }.getOrNull()
        return UpdateEnvironment(PackageInfoCompat.getLongVersionCode(info), context.packageName, installer)
    }

    fun startUpdate(info: UpdateInfo, callback: (UpdateActionEvent) -> Unit) {
        // Only one download may run. A second request reports FAILED and returns.
        if (AppUpdater.isDownloading()) {
            UpdateChecker.postAction(handler, callback, UpdateStatus.FAILED, "更新包正在下载")
            return
        }
        UpdateChecker.postAction(handler, callback, UpdateStatus.STARTED, "开始下载更新包")
        val versionCode = info.targetVersionCode
        // The downloader neither installs nor shows a notification. The outcome is reported
        // through the download listener, which gets the same callback.
        AppUpdater.Builder(handler.appContext)
            .setUrl(info.apkUrl)
            .setFilename("acme-$versionCode.apk")
            .setVersionCode(versionCode.toInt())
            .setShowNotification(false)
            .setInstallApk(false)
            .setDownloadListener(OfficialUpdateStartListener(handler, callback, info))
            .build()
            .start()
    }
}
