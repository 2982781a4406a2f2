package app.ads

import app.util.SdkInitializer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal suspend fun initializeCoroutine(appId: String, application: AdLoader2): Any? {
    if (!application.privacyApplied) {
        return FailedWithMessage("privacy_not_applied")
    }
    // The trimmed id is validated, compared and stored, so " id" and "id" match.
    val trimmedAppId = appId.trim()
    if (!AdLoader2.idPattern.matches(trimmedAppId)) {
        return FailedWithMessage("invalid_app_id")
    }
    return try {
        val text = if (application.mInitialized) {
            // The SDK can only be initialized once per process
            if (application.initializedAppId == trimmedAppId) {
                application.loadWithTimeout()
            } else {
                FailedWithMessage("restart_required")
            }
        } else {
            // Config is loaded on the IO dispatcher and assigned before buildRequest runs.
            application.config = withContext(application.dispatchers.io) {
                loadConfigCoroutine(trimmedAppId, application)
            }
            val request = application.buildRequest(trimmedAppId)
            SdkInitializer.init(application.appContext, request)
            // Set only after init returns; a throwing init leaves both unset, so a later call
            // retries.
            application.mInitialized = true
            application.initializedAppId = trimmedAppId
            AdSdkUtils.logDebug(AdSdkUtils.formatEvent(AdLogEvent.INIT_ACCEPTED, application.initializedAppId, null))
            application.loadWithTimeout()
        }
        text
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Any other error becomes a failure with a sanitized code instead of propagating.
        FailedWithMessage(sanitizeErrorCode(e.message))
    }
}
