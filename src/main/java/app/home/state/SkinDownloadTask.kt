/*
 * Downloads a theme skin into a cache file, installs it, and tracks its status in skinStatuses
 * keyed by skin id. The entry goes from DOWNLOADING with progress to INSTALLING with null
 * progress. It is removed on install, no-op or cancellation, and rejection, install failure or a
 * download Exception go to markFailed. Cancellation sets a message and is rethrown, and
 * non-Exception throwables are rethrown unchanged.
 */
package app.home.state

import app.config2.ThemeSkinConfig
import app.skin.DownloadedFile
import app.skin.SkinFailure
import app.skin.SkinInstalled
import app.skin.SkinNoOp
import app.skin.SkinRejected
import com.valmetia.newime.feature.home.HomeViewModel
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun HomeViewModel.runSkinDownload(request: ThemeSkinConfig) {
    // The random UUID name keeps concurrent downloads from writing to the same file.
    val target = File(context.cacheDir, "skin-downloads/${UUID.randomUUID()}.oes")
    try {
        skinStatuses.update {
            it + (request.id to SkinDeliveryState(DownloadStatus.DOWNLOADING, 0))
        }
        imeServiceBridge.download(request.resource, target) { progress ->
            skinStatuses.update {
                it + (request.id to SkinDeliveryState(DownloadStatus.DOWNLOADING, progress))
            }
        }
        skinStatuses.update { it + (request.id to SkinDeliveryState(DownloadStatus.INSTALLING, null)) }
        when (val result = skinPackageInstaller.installOnDispatcher(DownloadedFile(target, request.resource))) {
            is SkinInstalled -> {
                // Installed and no-op results both drop the status before applying the skin. The
                // message says whether an existing skin was updated.
                skinStatuses.update { it - request.id }
                applySkin(
                    result.skin.id,
                    if (result.updated) "皮肤已更新并启用" else "皮肤已下载并启用",
                )
            }
            is SkinNoOp -> {
                skinStatuses.update { it - request.id }
                applySkin(result.skin.id, "该皮肤已是最新版本并启用")
            }
            is SkinRejected -> markFailed(request.id, result.reason)
            is SkinFailure -> markFailed(request.id, "皮肤安装失败，请稍后重试")
        }
    } catch (t: Throwable) {
        when (t) {
            is CancellationException -> {
                skinStatuses.update { it - request.id }
                messageState.value = "已取消 ${request.name} 的下载"
                // Rethrowing lets coroutine cancellation reach the caller instead of being
                // swallowed here.
                throw t
            }
            is Exception -> markFailed(request.id, "皮肤下载失败，请稍后重试")
            else -> throw t
        }
    } finally {
        // The temporary package and the job entry are dropped on every outcome.
        target.delete()
        downloadJobs.remove(request.id)
    }
}
