package app.ui3

import android.net.Uri
import app.remote.PreparedOcrImage
import com.valmetia.newime.app.PhotoReadActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal class PhotoReadTask(
    private val activity: PhotoReadActivity,
    private val uri: Uri,
) {
    suspend fun CoroutineScope.process() {
        var preparedImage: PreparedOcrImage? = null
        try {
            val rotation = activity.rotation.intValue
            preparedImage = loadImageForOcr(
                context = activity,
                uri = uri,
                rotationDegrees = rotation,
                onProgress = activity::reportRecognitionProgress,
            )
            val auth = activity.authRepository
            val earlyAccess = ResultClassifier.resolveAccessState(
                { activity.isNetworkAvailable() },
                isLoggedIn = auth::currentSession,
                checkTrialLimit = activity::queryPhotoReadTrial,
            )
            // A non-null early access state ends processing before any upload.
            if (earlyAccess != null) {
                activity.setSpeechState(earlyAccess)
                return
            }
            // Captured before upload so the account can be compared once the upload returns.
            val session = auth.sessionManager.currentSession()
            activity.postOnMainThread(20)
            val rawLines = activity.ocrRepository.uploadOcrImage(
                image = preparedImage,
                strings = PhotoReadContent(activity = activity, async = 2),
            )
            val lines = AppTextColors.toArrayList(rawLines)
            // Stops here if cancelled during the upload, before any activity state is touched.
            ensureActive()
            val latestSession = auth.sessionManager.currentSession()
            // Drops the result if privacy consent is no longer current or the account changed
            // during the upload.
            if (!activity.userSettingsRepository.stateHolder.state.value.isPrivacyAgreementAcceptedCurrent() ||
                latestSession.userUid != session.userUid ||
                latestSession.loginType != session.loginType
            ) return

            ResultClassifier.classifyEmptyList(lines)?.let {
                activity.setSpeechState(it)
                return
            }
            activity.postOnMainThread(100)
            activity.recognizedLines.value = lines
            activity.showResultPrompt.value = true
            activity.page.value = PhotoReadPage.Result
            activity.speakRecognizedText(lines)
        } catch (error: CancellationException) {
            // Rethrown so cancellation is not reported as a recognition error.
            throw error
        } catch (error: Exception) {
            // Tells the classifier whether the failure came before or after the image was
            // prepared.
            activity.setSpeechState(ResultClassifier.classifyError(error, preparedImage != null))
        } finally {
            // Runs on every exit, including early returns, so the temporary file is removed and
            // busy is cleared.
            preparedImage?.file?.delete()
            activity.setBusy(false)
        }
    }
}
