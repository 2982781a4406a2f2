/*
 * Turns download callbacks from the updater library into update-stage events posted through the
 * UpdateChecker, and on success verifies the downloaded APK before installing it. Cancel and error
 * report FAILED, and progress reports DOWNLOADING with a percentage. Success reports DOWNLOADED,
 * then a background thread copies the file into a cache staging location for the target version
 * code and runs ApkVerifier on the copy. A verified copy is handed to installStagedUpdate on the
 * main handler. A refused copy has both the staged and downloaded files deleted where possible,
 * and FAILED is posted.
 */
package com.valmetia.newime.app.update

import android.util.Log
import app.io.closeable.copyUpdateApk
import app.io.closeable.updateApkFile
import com.king.app.updater.listener.DownloadListener
import app.update.UpdateActionEvent
import app.update.UpdateInfo
import app.update.UpdateStatus as UpdateStage
import java.io.File

internal class OfficialUpdateStartListener(
    private val updateChecker: UpdateChecker,
    private val onEvent: (UpdateActionEvent) -> Unit,
    private val update: UpdateInfo
) : DownloadListener {

    override fun onStart(url: String) {
    }

    override fun onCancel() {
        updateChecker.postAction(onEvent, UpdateStage.FAILED, "\u5df2\u53d6\u6d88\u66f4\u65b0\u5305\u4e0b\u8f7d")
    }

    override fun onError(cause: Throwable) {
        Log.e("OfficialUpdateHandler", "\u66f4\u65b0\u5305\u4e0b\u8f7d\u5931\u8d25", cause)
        updateChecker.postAction(
            onEvent,
            UpdateStage.FAILED,
            "\u66f4\u65b0\u5305\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
        )
    }

    override fun onProgress(progress: Long, total: Long) {
        // Null when total is unknown or zero; otherwise clamped to 0..100, e.g. 512 of 2048 bytes
        // gives 25, and progress past total gives 100.
        val percentage = total.takeIf { it > 0L }?.let { progress.coerceAtLeast(0L) * 100 / it }
            ?.coerceIn(0L, 100L)
            ?.toInt()
        val stage = UpdateStage.DOWNLOADING
        // Invoked via the main handler, so listeners run on that handler's thread whatever thread
        // reports progress.
        updateChecker.mainHandler.post {
            onEvent(UpdateActionEvent(stage, "\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0\u5305", percentage))
        }
    }

    override fun onSuccess(file: File) {
        updateChecker.postAction(
            onEvent,
            UpdateStage.DOWNLOADED,
            "\u66f4\u65b0\u5305\u4e0b\u8f7d\u5b8c\u6210\uff0c\u6b63\u5728\u6821\u9a8c"
        )
        // Copying and hashing run off the callback thread on a named thread started per successful
        // download.
        Thread {
            val context = updateChecker.appContext
            val staging = runCatching {
                copyUpdateApk(file, context.cacheDir, update.targetVersionCode)
            }
            val stageError = staging.exceptionOrNull()
            if (stageError == null) {
                val stagedFile = staging.getOrThrow()
                // An exception thrown by the verifier is logged and turned into a failure message,
                // so it takes the same deletion path as a refusal.
                val verificationFailure = runCatching {
                    ApkVerifier.verifyApk(
                        context,
                        stagedFile,
                        update.targetVersionCode,
                        update.sha256,
                        update.signatureSha256
                    )
                }.getOrElse { error ->
                    Log.e("OfficialUpdateHandler", "\u66f4\u65b0\u5305\u6821\u9a8c\u5f02\u5e38", error)
                    "\u66f4\u65b0\u5305\u6821\u9a8c\u5931\u8d25"
                }
                if (verificationFailure != null) {
                    if (stagedFile.exists() && !stagedFile.delete()) {
                        Log.w(
                            "OfficialUpdateHandler",
                            "\u65e0\u6cd5\u5220\u9664\u6821\u9a8c\u5931\u8d25\u7684\u6682\u5b58\u5305"
                        )
                    }
                    if (file.exists() && !file.delete()) {
                        Log.w(
                            "OfficialUpdateHandler",
                            "\u65e0\u6cd5\u5220\u9664\u6821\u9a8c\u5931\u8d25\u7684\u4e0b\u8f7d\u5305"
                        )
                    }
                    updateChecker.postAction(onEvent, UpdateStage.FAILED, verificationFailure)
                } else {
                    updateChecker.mainHandler.post {
                        updateChecker.installStagedUpdate(stagedFile, update, onEvent)
                    }
                }
            } else {
                Log.e("OfficialUpdateHandler", "\u66f4\u65b0\u5305\u6682\u5b58\u5931\u8d25", stageError)
                // Removes whatever partial copy may exist at the staged path for this version
                // code; the downloaded file is kept.
                updateApkFile(context.cacheDir, update.targetVersionCode)?.delete()
                updateChecker.postAction(
                    onEvent,
                    UpdateStage.FAILED,
                    "\u66f4\u65b0\u5305\u6682\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
                )
            }
        }.apply { name = "official-update-verify" }.start()
    }
}
