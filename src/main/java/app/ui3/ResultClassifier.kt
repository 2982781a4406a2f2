/*
 * Maps OCR outcomes to AccessState values: whether access is allowed, which error a failure shows,
 * and whether recognition found text. The access check reads consent and the session both before
 * and after the suspending trial lookup, so withdrawn consent or a switched account during the
 * lookup is caught. Errors are classified by type and exact message, and cancellation, direct or
 * as the cause, is rethrown.
 */
package app.ui3

import app.remote.ClientSession
import java.io.IOException
import java.util.concurrent.CancellationException

internal object ResultClassifier {

    /**
     * Matches only the whole message, with any status from 100 to 599, e.g. "OCR image upload
     * failed (HTTP 503)."
     */
    private val uploadErrorPattern = Regex("OCR image upload failed \\(HTTP [1-5][0-9]{2}\\)\\.")

    /**
     * Resolves the [AccessState] from privacy consent, the session and the trial status.
     * Returns null when access is allowed.
     */
    suspend fun resolveAccessState(
        checkAgreed: suspend () -> Boolean?,
        getSession: () -> Any,
        trialStatus: suspend () -> Any?
    ): AccessState? {
        if (checkAgreed() == false) {
            return AccessState.PrivacyRequired
        }

        val capturedSession = getSession() as ClientSession

        // A session already at VIP level 3 skips the trial lookup entirely.
        if (ClientSession.isAllowedAt(capturedSession, 3)) {
            return null
        }

        // A failed trial lookup counts as unknown; cancellation is rethrown.
        val trialAllowed = try {
            trialStatus() as Boolean?
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }

        // Consent is checked again because it may have been withdrawn while the lookup suspended.
        if (checkAgreed() == false) {
            return AccessState.PrivacyRequired
        }

        val currentSession = getSession() as ClientSession

        // Order matters: a changed account wins over any trial result, so trialAllowed true for
        // another uid still gives TrialStatusUnavailable, as does a null trial result without a
        // level-3 session.
        return when {
            !capturedSession.isSameUser(currentSession) -> AccessState.TrialStatusUnavailable
            trialAllowed == true -> null
            ClientSession.isAllowedAt(
                currentSession,
                requiredVipLevel = 3,
            ) -> null
            trialAllowed == false -> AccessState.MembershipRequired
            else -> AccessState.TrialStatusUnavailable
        }
    }

    /** Classifies OCR result errors. */
    fun classifyError(error: Exception, classifyAsService: Boolean): AccessState {
        if (error is CancellationException) {
            throw error
        }
        val cause = error.cause
        if (cause is CancellationException) {
            throw cause
        }

        if (!classifyAsService) {
            return AccessState.ImageUnreadable
        }

        val isNetworkError = error is IOException

        if (isNetworkError && uploadErrorPattern.matches(error.message.orEmpty())) {
            return AccessState.UploadFailed
        }

        if (isNetworkError && error.message == "OCR business service was not ready in time.") {
            return AccessState.ServiceUnavailable
        }

        // Other failures count as network failures only when the error or its direct cause is an
        // IOException.
        return if (isNetworkError || cause is IOException) {
            AccessState.NetworkUnavailable
        } else {
            AccessState.ServiceUnavailable
        }
    }

    /** Checks OCR result list: AccessState if empty/blank, null if meaningful text detected. */
    fun classifyEmptyList(texts: ArrayList<*>): AccessState? {
        if (texts.isEmpty() || texts.all { item -> (item as String).isBlank() }) {
            return AccessState.EmptyResult
        }
        return null
    }

    /** The same account: the same user id under the same kind of login. */
    private fun ClientSession.isSameUser(other: ClientSession): Boolean =
        userUid == other.userUid && loginType == other.loginType
}
