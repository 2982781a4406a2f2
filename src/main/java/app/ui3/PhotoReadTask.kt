/*
 * Runs one OCR pass for a picked photo on behalf of PhotoReadActivity. It loads and rotates the
 * image, checks access, uploads the image and publishes either the recognized lines or an error
 * onto the activity's fields. Progress is reported to the activity as the steps run. Whatever the
 * outcome, the prepared temp file is deleted and busy is cleared.
 */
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
            val rotation = activity.rotation
            preparedImage = loadImageForOcr(
                context = activity,
                uri = uri,
                quarterTurns = rotation,
                onProgress = activity::updateProgress,
            )
            val auth = activity.authRepository
            val earlyAccess = ResultClassifier.resolveAccessState(
                { activity.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent },
                getSession = { auth.sessionState.value },
                trialStatus = activity::checkAiTrial,
            )
            // A non-null access state means the user may not proceed, so it is shown as the error
            // and nothing is uploaded.
            if (earlyAccess != null) {
                activity.recognitionError = earlyAccess
                return
            }
            val session = auth.sessionState.value
            activity.updateProgress(20)
            val rawLines = activity.ocrUploader.uploadOcrImage(
                image = preparedImage,
                isCount = { done, total -> reportLoadProgress(activity, done, total) },
            )
            val lines = ArrayList(rawLines)
            ensureActive()
            val latestSession = auth.sessionState.value
            // The upload can take a while, so results are dropped silently if privacy consent was
            // withdrawn or the signed-in account changed in the meantime.
            if (!activity.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent ||
                latestSession.userUid != session.userUid ||
                latestSession.loginType != session.loginType
            ) return

            ResultClassifier.classifyEmptyList(lines)?.let {
                activity.recognitionError = it
                return
            }
            activity.updateProgress(100)
            activity.recognizedLines = lines
            activity.showResultPrompt = true
            activity.page = PhotoReadPage.Result
            activity.speakRecognizedText(lines)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            activity.recognitionError = (ResultClassifier.classifyError(error, preparedImage != null))
        } finally {
            preparedImage?.file?.delete()
            activity.busy = false
        }
    }
}
