/*
 * Checks privacy and the app id, starts the initializer if the loader has not started yet, and
 * then loads with a timeout. Each expected failure returns a FailedWithMessage with a short code.
 * Any other exception becomes a sanitized code, but cancellation is rethrown.
 */
package app.ads

import app.ime.util2.sanitizeErrorCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal suspend fun InitializeCoroutine(appId: String, application: PangleAdLoader): LoadOutcome {
    if (!application.privacyApplied) {
        return FailedWithMessage("privacy_not_applied")
    }
    val trimmedAppId = appId.trim()
    // The id is trimmed before matching, and the same trimmed value is later stored and compared,
    // so " id " and "id" count as the same id.
    if (!PangleAdLoader.CODE_PATTERN.matches(trimmedAppId)) {
        return FailedWithMessage("invalid_app_id")
    }
    return try {
        val text = if (application.started) {
            // The SDK can only be initialized once per process
            if (application.initializedAppId == trimmedAppId) {
                application.loadWithTimeout()
            } else {
                FailedWithMessage("restart_required")
            }
        } else {
            // The config lookup reads an asset, so it runs on the io dispatcher. A null result
            // simply leaves no local mediation config.
            application.localMediationConfig = withContext(application.dispatchers.io) {
                loadConfigCoroutine(trimmedAppId, application)
            }
            application.initializer.start(application.appContext, trimmedAppId)
            // started and initializedAppId are set only after start returns. If start throws, the
            // loader stays unstarted and a later call can retry.
            application.started = true
            application.initializedAppId = trimmedAppId
            AdSdkUtils.logDebug(AdSdkUtils.buildLogMessage(AdSdkInfo.INIT_ACCEPTED, application.initializedAppId, null))
            application.loadWithTimeout()
        }
        text
    } catch (e: CancellationException) {
        // Cancellation must not become a failure result, or the caller's cancellation would be
        // swallowed.
        throw e
    } catch (e: Throwable) {
        // Any other error is reduced to a code through sanitizeErrorCode, which receives the
        // message even when that message is null.
        FailedWithMessage(sanitizeErrorCode(e.message))
    }
}
