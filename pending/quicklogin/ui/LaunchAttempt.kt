package quicklogin.ui

import android.app.Activity
import speech.ResultDispatcher

/**
 * id identifies this attempt. Coroutines compare it with the current preLoginRequest to drop stale
 * work.
 */
internal data class LaunchAttempt(
    val id: Long,
    val callback: ResultDispatcher,
    val activity: Activity,
    val presentation: AuthHeader,
    val uiOptions: UiOptions,
    val retryAvailable: Boolean,
)
