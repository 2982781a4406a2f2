/*
 * Lets the user take a photo or pick an image, recognise its text, then read the lines aloud or
 * copy them. Compose state fields hold the image, page, rotation, lines and progress, and
 * PhotoReadContent draws from them and calls back into the internal methods. A camera photo goes
 * into a temporary file under cache/photo-read: pendingCameraFile while the camera is open, then
 * activeCameraFile once it is accepted. Both file names and the other screen state are saved and
 * restored when the activity is recreated. A manual reading is tracked by its start time, which
 * also serves as its speech cancellation token.
 */
package com.valmetia.newime.app

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import app.config2.AppConfigRepository
import app.remote.AuthRepository
import app.remote.OcrUploader
import app.remote.PhraseRepository
import app.settings.backup.SettingsRepository
import app.ui3.PhotoReadContent
import app.ui3.PhotoReadPage
import app.ui3.AccessState
import app.ui3.AutomaticAnnouncementSession
import app.ui3.PhotoReadTask
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import speech.FeedbackType
import speech.SpeechController
import speech.SpeechIntent
import speech.SpeechManagerSnapshot
import speech.SpeechState
import util.joinLines
import util.resolveCacheFile

@AndroidEntryPoint
class PhotoReadActivity : Hilt_PhotoReadActivity() {
    @Inject lateinit var userSettingsRepository: SettingsRepository
    @Inject lateinit var dataStore: AppConfigRepository
    @Inject lateinit var speechCoordinator: SpeechController
    @Inject lateinit var ocrUploader: OcrUploader
    @Inject lateinit var authRepository: AuthRepository
    /**
     * Job of the running recognition, replaced by recognize and cancelled by onStop.
     */
    internal var readingJob: Job? = null

    /**
     * AI trial verifier.
     */
    @Inject lateinit var aiTrialRepository: PhraseRepository

    /**
     * Automatic-announcement session built on the shared speech coordinator;
     * this host only starts, stops and closes it.
     */
    internal lateinit var automaticAnnouncementSession: AutomaticAnnouncementSession

    internal var imageUri by mutableStateOf<Uri?>(null)
    internal var page by mutableStateOf(PhotoReadPage.Preview)
    internal var rotation by mutableIntStateOf(0)
    internal var recognizedLines by mutableStateOf(emptyList<String>())
    /**
     * Temporary file handed to the camera; the result callback clears it and deletes it unless the
     * photo was accepted.
     */
    internal var pendingCameraFile: File? = null
    /**
     * File of the accepted photo; a newer camera photo deletes it, and finishing the activity
     * deletes it.
     */
    private var activeCameraFile: File? = null
    internal var showResultPrompt by mutableStateOf(false)
    internal var busy by mutableStateOf(false)
    internal var progress by mutableIntStateOf(0)
    private var lastSpeechState by mutableStateOf<SpeechManagerSnapshot?>(null)
    internal var speaking by mutableStateOf(false)
    /**
     * System.nanoTime of the current manual reading, or null when none is running.
     */
    internal var manualReadStartNanos: Long? = null

    /** Why the last recognition stopped; the page shows it in a dialog until dismissed. */
    internal var recognitionError by mutableStateOf<AccessState?>(null)

    internal val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val file = pendingCameraFile
            // Cleared before the result is checked, so a later launch never sees this file.
            pendingCameraFile = null
            if (result.resultCode == Activity.RESULT_OK) {
                // The old file is deleted only if it is a different file; accepting a photo resets
                // page, rotation, lines, prompt and crop view.
                file?.let { activeCameraFile?.takeIf { old -> old != it }?.delete(); activeCameraFile = it; imageUri = it.toUri(); page = PhotoReadPage.Preview; rotation = 0; recognizedLines = emptyList(); showResultPrompt = false; cropVisible =
                    false
                }
            } else file?.delete()
        }

    internal val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uri?.let { imageUri = it; page = PhotoReadPage.Preview; rotation = 0; recognizedLines = emptyList(); showResultPrompt = false; cropVisible = false }
        }

    // 裁剪界面状态 — cropVisible 同步 imageUri，供 Compose 自动重组用
    internal var cropVisible by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        automaticAnnouncementSession = AutomaticAnnouncementSession(this, userSettingsRepository, speechCoordinator)
        // Keys here match those written in onSaveInstanceState.
        val savedUri = savedInstanceState?.getString("photo_read_image_uri")
        imageUri = savedUri?.toUri()
        // Only file names are saved; each name is resolved within cache/photo-read and kept only
        // if it is still an existing file.
        pendingCameraFile = resolveCacheFile(File(cacheDir, "photo-read"), savedInstanceState?.getString("photo_read_pending_camera_file"))
            ?.takeIf(File::isFile)
        activeCameraFile = resolveCacheFile(File(cacheDir, "photo-read"), savedInstanceState?.getString("photo_read_active_camera_file"))
            ?.takeIf(File::isFile)
        // A missing or unknown page name makes valueOf throw, which runCatching turns into
        // Preview.
        page = savedInstanceState?.getString("photo_read_page")
            ?.let { runCatching { PhotoReadPage.valueOf(it) }.getOrNull() }
            ?: PhotoReadPage.Preview
        rotation = savedInstanceState?.getInt("photo_read_rotation") ?: 0
        recognizedLines = savedInstanceState?.getStringArrayList("photo_read_recognized_lines") ?: emptyList()
        // A Result page without any lines would be empty, so it falls back to Preview.
        if (page == PhotoReadPage.Result && recognizedLines.isEmpty()) page = PhotoReadPage.Preview
        cropVisible = imageUri == null
        // Any state other than SPEAKING clears the speaking flag, so the read button switches back
        // once speech ends.
        lifecycleScope.launch { speechCoordinator.state.collect { lastSpeechState = it; if (it.state != SpeechState.SPEAKING) speaking = false } }
        enableEdgeToEdge()
        setContent {
            PhotoReadContent(this)
        }
    }

    override fun onDestroy() {
        // Closed on every destroy, because onCreate builds a new session each time.
        automaticAnnouncementSession.close()
        // Only when finishing are the files deleted; on recreation they are kept, since their
        // names were saved.
        if (isFinishing) {
            pendingCameraFile?.delete()
            activeCameraFile?.delete()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("photo_read_image_uri", imageUri?.toString())
        outState.putString("photo_read_page", page.name)
        outState.putInt("photo_read_rotation", rotation)
        outState.putStringArrayList("photo_read_recognized_lines", ArrayList(recognizedLines))
        outState.putString("photo_read_pending_camera_file", pendingCameraFile?.name)
        outState.putString("photo_read_active_camera_file", activeCameraFile?.name)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        automaticAnnouncementSession.start()
        super.onStart()
        // Hides the result prompt whenever the screen returns to the foreground on the Result
        // page.
        if (page == PhotoReadPage.Result) showResultPrompt = false
    }

    override fun onStop() {
        // Leaving the foreground stops the manual reading and cancels any recognition in progress.
        stopManualReading()
        readingJob?.cancel()
        automaticAnnouncementSession.stop()
        super.onStop()
    }

    internal fun speakRecognizedText(lines: List<String>) {
        // Blank text returns without stopping the current reading; otherwise any earlier reading
        // is cancelled first.
        val t = joinLines(lines).takeUnless { it.isBlank() } ?: return; stopManualReading()
        // The timestamp identifies this request. If reading A starts at 1000 and B at 2000, A's
        // callback sees 2000, not 1000, and leaves the field alone.
        val now = System.nanoTime(); manualReadStartNanos = now; speaking = true
        speechCoordinator.request(SpeechIntent(FeedbackType.MANUAL_READING, t, cancellationToken = now)) { ok ->
            if (manualReadStartNanos == now && !ok) manualReadStartNanos = null
        }
    }

    internal fun stopManualReading() {
        // Cancels with the same token the request used, then clears the token and the flag.
        manualReadStartNanos?.let { speechCoordinator.cancel(FeedbackType.MANUAL_READING, it) }; manualReadStartNanos = null; speaking = false
    }

    // Requires the application's session to be ready, then asks the trial repository.
    internal suspend fun checkAiTrial(): Boolean {
        // Throws ClassCastException if the application is any other class.
        val app = application as ValmetiaNewApplication
        // A null runtime throws IllegalStateException, and so does an initialization result other
        // than true. use closes the runtime after the trial check or after a failure.
        return checkNotNull(app.acquireNetworkRuntime()).use {
            check(app.awaitBusinessApiInitialization() == true)
            aiTrialRepository.checkTrial()
        }
    }

    /** The recognition's progress in percent; callable from any thread. */
    internal fun updateProgress(percent: Int) = runOnUiThread { progress = percent }

    /** Opens the camera screen, which saves the photo into a new file of the cache. */
    internal fun launchCamera() {
        runCatching {
            // mkdirs returns false when the directory already exists, so isDirectory also passes
            // the check.
            val directory = File(cacheDir, "photo-read").apply { check(mkdirs() || isDirectory) }
            // createTempFile gives each photo a unique name in that directory.
            val file = File.createTempFile("photo-read-", ".jpg", directory)
            pendingCameraFile = file
            // getUriForFile throws if no FileProvider with this authority covers the directory,
            // and the outer onFailure handles that.
            FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
        }.onSuccess { uri ->
            runCatching {
                // The write grant lets the camera screen save into the content URI.
                cameraLauncher.launch(Intent(this, PhotoReadCameraActivity::class.java).setData(uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
            }.onFailure {
                // A launch that fails discards the file it had just created.
                pendingCameraFile?.delete()
                pendingCameraFile = null
                Toast.makeText(this, "未找到可用相机", Toast.LENGTH_SHORT).show()
            }
        }.onFailure {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show()
        }
    }

    internal fun launchImagePicker() {
        runCatching {
            galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }.onFailure {
            Toast.makeText(this, "无法打开图片选择器", Toast.LENGTH_SHORT).show()
        }
    }

    /** Recognises the picture's text; the busy guard stops a second run from starting meanwhile. */
    internal fun recognize() {
        val uri = imageUri
        // Without an image, or while a run is busy, the call does nothing.
        if (uri != null && !busy) {
            busy = true
            // Clears the previous error and progress before the new run starts.
            recognitionError = null
            progress = 0
            // The job is stored so that onStop can cancel the run.
            readingJob = lifecycleScope.launch { with(PhotoReadTask(this@PhotoReadActivity, uri)) { process() } }
        }
    }

    /** Reads the recognised text aloud, or stops the reading that is going on. */
    internal fun speakResult() {
        // The speaking flag decides whether the button starts a reading or stops the one going on.
        if (speaking) stopManualReading() else speakRecognizedText(recognizedLines)
    }

    internal fun copyResult() {
        // The !! throws if the system returns no clipboard service.
        getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("识别结果", joinLines(recognizedLines)))
        Toast.makeText(this, "文字已复制", Toast.LENGTH_SHORT).show()
    }

    // Runs directly on the main thread, otherwise posts to it.
    private fun showToast(resId: Int) {
        val action = { Toast.makeText(this, resId, Toast.LENGTH_SHORT).show() }
        if (Thread.currentThread() == mainLooper.thread) {
            action()
            return
        }
        runOnUiThread(action)
    }
}
