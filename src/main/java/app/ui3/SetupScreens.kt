/*
 * Drives first-run setup: a privacy agreement step with an exit confirmation, then a screen that
 * walks the user through enabling this keyboard in system settings and selecting it as the current
 * input method. SetupRoute owns the live ImeSetupStatus, which is re-read on every resume and also
 * fed by an observer, and calls onSetupComplete whenever that status becomes both enabled and
 * selected. SetupScreen and SetupContent only render the status as two pill buttons, each enabled
 * just while its own step is pending. A saveable prompted flag, set by showInputMethodPicker,
 * stops the automatic picker from reopening until the enabled state changes.
 */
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.action.getImeStatus
import app.action.observeImeStatus
import app.brand.ServiceConfig
import app.config2.SetupCopy
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui2.ActionLayout
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.ButtonEmphasis
import app.ui2.ButtonVariant
import app.ui2.LocalToastState
import app.ui2.PrivacyProtectionDialog
import com.ggdfwl.imezmsrf.R

@Composable
fun PrivacyAgreementRoute(onAgree: () -> Unit, onCancel: () -> Unit, onAgreementClick: (String) -> Unit, backEnabled: Boolean, modifier: Modifier = Modifier) {
    // True while the exit confirmation is shown in place of the privacy dialog; it is saveable, so
    // the choice survives activity recreation.
    var state by rememberSaveable { mutableStateOf(false) }
    // Disabled while the confirmation is up, so back presses are not intercepted here then. With
    // backEnabled, back cancels right away, and in both cases the confirmation flag is set
    // afterwards.
    BackHandler(enabled = !state) {
        if (backEnabled) onCancel()
        state = true
    }
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        if (state) {
            // Dismissing the dialog or choosing to continue returns to the privacy dialog; only
            // the exit choice calls onCancel.
            AppDialog(onDismissRequest = { state = false }, title = "确认退出", message = "不同意隐私政策将无法使用${ImeMath.currentColors().brand.displayName}，是否仍然退出？", confirmAction = AppDialogAction(text = "继续使用", onClick = { state = false }, hapticLevel = ButtonEmphasis.STRONG, containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary), dismissAction = AppDialogAction(text = "仍然退出", onClick = onCancel, style = ButtonVariant.TEXT, hapticLevel = ButtonEmphasis.STRONG, contentColor = MaterialTheme.colorScheme.onSurface), layout = ActionLayout.VERTICAL)
        } else {
            // Declining exits directly when backEnabled is true; otherwise it first raises the
            // confirmation dialog above.
            PrivacyProtectionDialog(onAgree = onAgree, onDisagree = { if (backEnabled) { onCancel() } else { state = true } }, onAgreementClick = onAgreementClick)
        }
    }
}

@Composable
fun SetupPillButton(text: String, enabled: Boolean, active: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Disabled steps keep the onSurface text colour but switch to the brand's
        // setupDisabledBackground; the 68dp minimum height holds even for short labels.
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().heightIn(min = 68.dp),
            enabled = enabled,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.onPrimary,
                contentColor = MaterialTheme.colorScheme.onSurface,
                disabledContainerColor = Color(ImeMath.currentColors().colors.setupDisabledBackground),
                disabledContentColor = MaterialTheme.colorScheme.onSurface,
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
    // Re-read from the system when the Context changes; afterwards it is refreshed on each resume
    // and by the observer below.
    val state = remember(context) { mutableStateOf(getImeStatus(context)) }
    // True only between resume and pause, and the automatic prompt requires it, so the picker is
    // not opened while the screen is in the background.
    val resumed = remember { mutableStateOf(false) }
    // Keyed on the enabled flag: enabling or disabling the keyboard discards the old value, so
    // after enabling, the picker can be offered automatically again.
    val prompted = rememberSaveable(state.value.enabled) { mutableStateOf(false) }
    // Coming back from system settings resumes the screen, so the status is re-read here before
    // the resumed flag allows prompting.
    LifecycleResumeEffect(context) {
        state.value = getImeStatus(context)
        resumed.value = true
        onPauseOrDispose { resumed.value = false }
    }
    // observeImeStatus writes into the same state holder, so changes reported while the screen is
    // live recompose it; the result it returns is what runs on disposal or when the Context
    // changes.
    DisposableEffect(context) { observeImeStatus(context, state) }
    val ready = state.value.enabled && state.value.selected
    // Keyed on the derived flag, so it runs on entry and on each change; the re-check means only
    // entering with, or changing to, enabled and selected completes setup.
    LaunchedEffect(ready) {
        if (state.value.enabled && state.value.selected) onSetupComplete()
    }
    // Offers the input method picker once the keyboard is enabled but not yet selected.
    LaunchedEffect(state.value, resumed.value, windowFocused, autoPrompt) {
        // Every condition must hold: for example enabled=true, selected=false, resumed, focused
        // and prompted=false opens the picker once, after which prompted stays true until enabled
        // changes.
        if (autoPrompt && windowFocused && resumed.value && state.value.enabled && !state.value.selected && !prompted.value) {
            showInputMethodPicker(context, prompted)
        }
    }
    // Manual taps share the same prompted flag, so after a tap on the second button the automatic
    // prompt stays quiet as well.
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
    // These brand service texts are the fallbacks used when the server copy is blank.
    val serviceConfig = ImeMath.currentColors().brand.services
    // BoxWithConstraints exposes maxHeight, which SetupContent uses as the minimum height of its
    // scrolling column.
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        SetupContent(serviceConfig = serviceConfig, copy = copy, status = status, openInputMethodSettings = openInputMethodSettings, openInputMethodPicker = openInputMethodPicker)
    }
}

@Composable
fun BoxWithConstraintsScope.SetupContent(serviceConfig: ServiceConfig, copy: SetupCopy, status: ImeSetupStatus, openInputMethodSettings: () -> Unit, openInputMethodPicker: () -> Unit) {
        // verticalScroll leaves the column's height unbounded, so heightIn(min = maxHeight) gives
        // the weighted spacer a target to fill; the tagline and buttons are pushed toward the
        // bottom, and taller content simply scrolls.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .padding(horizontal = 22.dp)
                .padding(top = 101.dp, bottom = 81.dp),
            content = {
                Image(
                    painterResource(R.drawable.brand_logo),
                    null,
                    Modifier.size(120.dp).clip(RoundedCornerShape(26.dp))
                )
                val colors = ImeMath.currentColors().colors
                Text(
                    text = copy.heroTitle.ifBlank { serviceConfig.setupTitle },
                    modifier = Modifier.padding(top = 16.dp),
                    color = Color(colors.textTitle),
                    fontSize = 30.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 38.sp
                )
                Text(
                    text = copy.completeDescription,
                    color = Color(colors.textSecondary),
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp
                )
                Spacer(modifier = Modifier.weight(1f).heightIn(min = 56.dp))
                Text(
                    text = copy.tagline,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                    color = Color(colors.textSecondary),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp
                )
                val enableText = if (status.enabled) {
                    // Blank server copy falls back to the brand's, for both states of each step.
                    copy.enabledState.ifBlank { serviceConfig.setupEnabledState }
                } else {
                    // While the keyboard is not enabled, this first button is the only tappable
                    // step; tapping it opens the system input method settings through the haptic
                    // click wrapper.
                    copy.enableAction.ifBlank { serviceConfig.setupEnableAction }
                }
                SetupPillButton(
                    enableText,
                    !status.enabled,
                    status.enabled,
                    rememberInteractionHapticClick(ButtonEmphasis.STRONG, onClick = openInputMethodSettings),
                    Modifier.fillMaxWidth()
                )
                val selectText = if (status.selected) {
                    // Second step: for example enabled=true, selected=false shows the switch
                    // action on a tappable button, while the first button is disabled and shows
                    // its accent-coloured enabled label.
                    copy.selectedState.ifBlank { serviceConfig.setupSelectedState }
                } else {
                    // Before the keyboard is enabled, this label sits on a disabled button,
                    // because enabled && !selected is false.
                    copy.switchAction.ifBlank { serviceConfig.setupSwitchAction }
                }
                val onSelectClick = rememberInteractionHapticClick(ButtonEmphasis.STRONG, onClick = openInputMethodPicker)
                SetupPillButton(
                    selectText,
                    status.enabled && !status.selected,
                    status.selected,
                    onSelectClick,
                    Modifier.padding(top = 24.dp).fillMaxWidth()
                )
            }
        )
}

/** A setup step's label; a finished step shows in the accent colour. */
@Composable
fun SetupPillButtonLabel(text: String, active: Boolean) {
    Text(
        text = text,
        color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        fontSize = 20.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
    )
}

fun showInputMethodPicker(context: Context, prompted: MutableState<Boolean>) {
    // Without an InputMethodManager this returns silently and leaves prompted false, so the
    // automatic prompt may try again on its next trigger.
    val manager = ContextCompat.getSystemService(context, InputMethodManager::class.java) ?: return
    // Set before showing, so even if showing throws, the automatic prompt counts this attempt as
    // done.
    prompted.value = true
    // Tracing is best effort; the section is only ended if it was begun.
    val traceStarted = runCatching { Trace.beginSection("APP.InputMethodPicker") }.isSuccess
    // The finally block closes the trace section even when showing the picker throws; the
    // exception still reaches the caller.
    try {
        manager.showInputMethodPicker()
    } finally {
        if (traceStarted) {
            runCatching { Trace.endSection() }
        }
    }
}
