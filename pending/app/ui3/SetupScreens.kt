package app.ui3

import android.content.Context
import android.os.Trace
import android.view.inputmethod.InputMethodManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import ime.getImeStatus
import app.config2.SetupCopy
import style.Palette
import theme.appColors
import theme.appConfig
import app.ui2.ActionLayout
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.ButtonEmphasis
import app.ui2.ButtonVariant
import ui.LocalToastState

@Composable
fun PrivacyAgreementRoute(onAgree: () -> Unit, onCancel: () -> Unit, onAgreementClick: () -> Unit, backEnabled: Boolean, modifier: Modifier = Modifier) {
    var state by rememberSaveable { mutableStateOf(false) }
    // Back is intercepted only while the exit confirmation is hidden; once it shows, this handler
    // stands down.
    BackHandler(enabled = !state) {
        // With backEnabled, back both cancels and raises the confirmation.
        if (backEnabled) onCancel()
        state = true
    }
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        if (state) {
            AppDialog.showAlertDialog(onDismiss = { state = false }, title = "确认退出", message = "不同意隐私政策将无法使用${appConfig().appName}，是否仍然退出？", confirm = AppDialogAction(text = "继续使用", onClick = { state = false }, emphasis = ButtonEmphasis.STRONG, container = appColors().primary, content = appColors().onPrimary), dismiss = AppDialogAction(text = "仍然退出", onClick = onCancel, variant = ButtonVariant.TEXT, emphasis = ButtonEmphasis.STRONG, content = appColors().onSurface), actionLayout = ActionLayout.VERTICAL)
        } else {
            // Dismissing cancels only when back is allowed; otherwise it asks for confirmation
            // first.
            AppDialog.PrivacyProtectionDialog(onConfirm = onAgree, onDismiss = { if (backEnabled) { onCancel() } else { state = true } }, onAgreementClick = onAgreementClick)
        }
    }
}

@Composable
fun SetupPillButton(text: String, enabled: Boolean, active: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().heightIn(min = 68.dp),
            enabled = enabled,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = appColors().onPrimary,
                contentColor = appColors().onSurface,
                disabledContainerColor = Color((appColors().palette as Palette).disabledContainer),
                disabledContentColor = appColors().onSurface,
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 16.dp),
        ) {
            SetupPillButtonLabel(text = text, active = active)
        }
    }
}

@Composable
fun SetupRoute(onSetupComplete: () -> Unit, autoPrompt: Boolean, setupCopy: SetupCopy, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val toastState = LocalToastState.current
    val windowFocused = LocalWindowInfo.current.isWindowFocused
    val state = remember(context) { mutableStateOf(getImeStatus(context)) }
    val state2 = remember { mutableStateOf(false) }
    // Keyed on enabled, so the prompted flag resets each time the keyboard is enabled or disabled,
    // and the picker can be offered again.
    val prompted = rememberSaveable(state.value.enabled) { mutableStateOf(false) }
    // Status is re-read on every resume because the user returns here from system settings; the
    // resumed flag gates the auto prompt.
    LifecycleResumeEffect(context) {
        state.value = getImeStatus(context)
        state2.value = true
        onPauseOrDispose { state2.value = false }
    }
    // Disposed when the context changes or this leaves composition.
    DisposableEffect(context) { observeImeStatus(context, state) }
    val ready = state.value.enabled && state.value.selected
    // Keyed on readiness, so completion fires once when both flags turn true, including on first
    // composition if already ready.
    LaunchedEffect(ready) {
        if (state.value.enabled && state.value.selected) onSetupComplete()
    }
    // Offers the input method picker once the keyboard is enabled but not yet selected.
    LaunchedEffect(state.value, state2.value, windowFocused, autoPrompt) {
        // Shown only while resumed and focused, and at most once per enabled state.
        if (autoPrompt && windowFocused && state2.value && state.value.enabled && !state.value.selected && !prompted.value) {
            showInputMethodPicker(context, prompted)
        }
    }
    SetupScreen(
        status = state.value,
        copy = setupCopy,
        openInputMethodSettings = { launchInputMethodSettings(context, toastState) },
        openInputMethodPicker = { showInputMethodPicker(context, prompted) },
        modifier = modifier,
    )
}

@Composable
fun SetupScreen(status: ImeSetupStatus, copy: SetupCopy, openInputMethodSettings: () -> Unit, openInputMethodPicker: () -> Unit, modifier: Modifier) {
    val serviceConfig = appConfig().serviceConfig
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(appColors().background)) {
        SetupContent(serviceConfig = serviceConfig, copy = copy, status = status, openInputMethodSettings = openInputMethodSettings, openInputMethodPicker = openInputMethodPicker)
    }
}

fun showInputMethodPicker(context: Context, prompted: MutableState<Boolean>) {
    val manager = ContextCompat.getSystemService(context, InputMethodManager::class.java) ?: return
    // Marked before showing, so a failing or repeated call never re-triggers the auto prompt;
    // nothing is marked when no manager exists.
    prompted.value = true
    // Tracing is best effort; the section is only ended if it was begun.
    val traceStarted = runCatching { Trace.beginSection("APP.InputMethodPicker") }.isSuccess
    try {
        manager.showInputMethodPicker()
    } finally {
        if (traceStarted) {
            runCatching { Trace.endSection() }
        }
    }
}
