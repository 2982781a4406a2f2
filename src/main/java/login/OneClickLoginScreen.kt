/*
 * Shows either the SMS content or the preparing content, chosen by a phase state that starts from
 * the screen size and submission flag. The phase and smsShown states go to the LaunchedEffect
 * blocks below, together with the latest callbacks, and each block restarts when its keys change.
 * When the launcher changes or the screen leaves composition, the launcher is reset.
 */
package login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import app.ui3.MainThreadHelper
import kotlinx.coroutines.CoroutineScope
import feature.mine.ui.LoginPhase
import feature.mine.ui.ScreenLayout
import feature.mine.ui.LoginAuthCheck
import feature.mine.ui.SmsSendEffect
import feature.mine.ui.SmsSubmitEffect
import feature.mine.ui.PhoneVerifyEffect

@Composable
fun OneClickLoginScreen(
    launcher: MainThreadHelper,
    sendDelayMillis: Long?,
    isSubmitting: Boolean,
    verifyDelayMillis: Long?,
    onFallbackEventConsumed: (Long) -> Unit,
    onTokens: (String, String, Long) -> Unit,
    onCancelSubmission: () -> Boolean,
    onTechnicalFallback: () -> Unit,
    onDismiss: () -> Unit,
    preparingContent: @Composable () -> Unit,
    smsContent: @Composable () -> Unit,
) {
    // screenMode is always FULL_SCREEN, so it never restarts the effects or the remembered state
    // keyed on it.
    val screenMode = ScreenLayout.FULL_SCREEN
    // Small screens or large font scales go straight to the SMS flow.
    val compactScreen =
        with(LocalConfiguration.current) { screenHeightDp < 740 || screenWidthDp < 375 } ||
            LocalDensity.current.fontScale > 1.3f
    // rememberSaveable keeps this choice across recreation; for example, a 360dp-wide screen or
    // font scale 1.5 starts straight in SMS.
    val smsShown = rememberSaveable(screenMode) { mutableStateOf(compactScreen) }
    // Computed only when launcher or screenMode changes, so later isSubmitting changes reach the
    // phase through the effects, not here.
    val phase = remember(launcher, screenMode) {
        mutableStateOf(
            when {
                // SMS wins over submitting: with smsShown true and isSubmitting true, the phase
                // starts as SMS.
                smsShown.value -> LoginPhase.SMS
                isSubmitting -> LoginPhase.SUBMITTING
                else -> LoginPhase.PREPARING
            },
        )
    }

    val scope = rememberCoroutineScope()
    // Running effects call these holders, so they always use the newest callbacks without being
    // restarted.
    val latestOnTokens = rememberUpdatedState(onTokens)
    val latestOnCancel = rememberUpdatedState(onCancelSubmission)
    val latestOnTechnicalFallback = rememberUpdatedState(onTechnicalFallback)
    val latestOnDismiss = rememberUpdatedState(onDismiss)
    val latestOnFallbackEventConsumed = rememberUpdatedState(onFallbackEventConsumed)
    // Restarts whenever smsShown flips or isSubmitting changes.
    LaunchedEffect(smsShown.value, isSubmitting) {
        (SmsSubmitEffect(isSubmitting, smsShown, phase, null) as suspend CoroutineScope.() -> Unit)(this)
    }

    LaunchedEffect(screenMode, launcher, phase.value, smsShown.value, isSubmitting) {
        LoginAuthCheck(
            isSubmitting,
            launcher,
            phase,
            smsShown,
            latestOnTechnicalFallback,
            scope,
            latestOnTokens,
            latestOnDismiss,
            latestOnCancel,
        )
    }

    // Keyed only on sendDelayMillis, so changes in phase or smsShown do not relaunch it.
    LaunchedEffect(sendDelayMillis) {
        (SmsSendEffect(
            sendDelayMillis,
            launcher,
            smsShown,
            phase,
            latestOnFallbackEventConsumed,
            null,
        ) as suspend CoroutineScope.() -> Unit)(this)
    }

    LaunchedEffect(launcher, isSubmitting, verifyDelayMillis) {
        PhoneVerifyEffect(
            verifyDelayMillis,
            isSubmitting,
            launcher,
            latestOnCancel,
            smsShown,
            phase,
            latestOnTechnicalFallback,
        ).run()
    }

    DisposableEffect(launcher) {
        onDispose { launcher.reset() }
    }

    // Every phase except SMS, SUBMITTING included, shows the preparing content.
    when (phase.value) {
        LoginPhase.SMS -> smsContent()
        else -> preparingContent()
    }
}
