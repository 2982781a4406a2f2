/*
 * Stateless helpers: a URL scheme and host check, rethrowing a failed Kotlin Result, detecting
 * whether this app's own spoken-feedback accessibility service is enabled, and mapping several
 * flags to one reading status. The suppressions let the code refer to the stdlib's internal
 * Result.Failure type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui3

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager
import app.home.state.AccessibilityReadingState
import com.valmetia.newime.app.PointReadingService
import speech.ImeInitState
import java.net.URI

object CommonUtils {
    // Allows https with a host, and plain http only for local and emulator hosts.
    fun URI.isSecureUrl(): Boolean {
        // Lowercasing lets "HTTPS" match; a relative URI has no scheme and falls to false.
        val scheme = scheme?.lowercase()
        return when (scheme) {
            "https" -> !host.isNullOrBlank()
            "http" -> host in listOf("127.0.0.1", "localhost", "10.0.2.2")
            else -> false
        }
    }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    @JvmStatic
    fun throwIfFailed(result: Any?) {
        // The parameter is Any? so a Result value can be passed in; anything that is not a
        // failure, including success values, returns silently.
        if (result is Result.Failure) {
            throw result.exception
        }
    }

    fun isSelectToSpeakEnabled(context: Context): Boolean {
        // Any exception, including a null manager hitting the !! below, makes the check return
        // false.
        return runCatching {
            val am = context.getSystemService(AccessibilityManager::class.java)

            val enabledList = am!!.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)

            val activeList = enabledList.map {
                Pair(
                    it.resolveInfo?.serviceInfo?.packageName,
                    it.resolveInfo?.serviceInfo?.name
                )
            }

            val myPkg = context.packageName
            val stsName = PointReadingService::class.java.name

            // Both the package and the service class name must match, so another app's service
            // with the same class name does not count.
            activeList.any { it.first == myPkg && it.second == stsName }
        }.getOrDefault(false)
    }

    fun getSpeechStatus(
        serviceEnabled: Boolean,
        consentGiven: Boolean,
        appEnabled: Boolean,
        pausedByScreenReader: Boolean,
        speechState: ImeInitState,
    ): AccessibilityReadingState {
        // The first failing check wins, so with no consent and the service disabled the result is
        // CONSENT_REQUIRED.
        return when {
            !consentGiven -> AccessibilityReadingState.CONSENT_REQUIRED
            !serviceEnabled -> AccessibilityReadingState.SERVICE_DISABLED
            !appEnabled -> AccessibilityReadingState.APP_DISABLED
            pausedByScreenReader -> AccessibilityReadingState.PAUSED_BY_SCREEN_READER
            speechState == ImeInitState.INITIALIZING -> AccessibilityReadingState.SPEECH_INITIALIZING

            speechState == ImeInitState.UNAVAILABLE ||
                    speechState == ImeInitState.CLOSED -> AccessibilityReadingState.SPEECH_UNAVAILABLE

            else -> AccessibilityReadingState.READY
        }
    }
}
