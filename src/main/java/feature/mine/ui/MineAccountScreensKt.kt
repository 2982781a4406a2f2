/*
 * Compose screens for the account area: a phone and SMS-code login form, a waiting page for
 * one-click login, and a personal info page with a contacts toggle and logout. LoginPage adds a
 * close button above LoginContent. LoginContent reads every field from LoginUiState and reports
 * each edit or action through callbacks, so the only state it keeps is whether the agreement
 * dialog is open. While the keyboard animates, imePadding and offsetLayer together keep the form
 * where it will end up. PersonalInfoPage makes turning contacts on and logging out go through a
 * confirmation dialog first.
 */
package feature.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imeAnimationSource
import androidx.compose.foundation.layout.imeAnimationTarget
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.onConsumedWindowInsetsChanged
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config2.AgreementRepository
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticFeedback
import app.remote.ClientSession
import app.ui2.ActionLayout
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.LoginAgreementDialog
import app.ui2.appPageScaffold
import app.ui2.getAppPageBackground
import app.ui2.ButtonEmphasis
import app.ui2.ButtonVariant
import app.ui2.appCopy
import app.ui3.InjectingApplication
import app.ui3.RecomposeModifier0
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valmetia.newime.feature.mine.PersonalProfileViewModel
import com.ggdfwl.imezmsrf.R
import kotlin.math.roundToInt

/**
 * The whole row is one toggleable target with the switch role, so tapping the text or the switch
 * flips the value. The haptic fires with LIGHT emphasis before the new value is passed on.
 */
@Composable
private fun ContactsUsageToggleRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val haptic = rememberInteractionHapticFeedback()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .semantics(mergeDescendants = true) {}
            .toggleable(
                value = checked,
                role = Role.Switch,
                onValueChange = { value -> haptic(ButtonEmphasis.LIGHT); onCheckedChange(value) },
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "使用通讯录",
            modifier = androidx.compose.ui.Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        // A null onCheckedChange leaves the Switch showing the state only; taps go to the row's
        // toggleable, and the merged semantics expose a single switch to accessibility services.
        Switch(
            checked = checked,
            onCheckedChange = null,
        )
    }
}

/**
 * Phone, code and agreement values come only from login, so typed text appears only after the
 * caller feeds it back through login.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LoginContent(
    login: LoginUiState,
    onSendSms: () -> Unit,
    onLogin: () -> Unit,
    onPhoneChanged: (String) -> Unit,
    onCodeChanged: (String) -> Unit,
    onAgreementChanged: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    onOpenDocument: (String, String) -> Unit,
    modifier: Modifier,
) {
    // Kept with rememberSaveable so an open agreement dialog survives configuration changes and
    // process recreation.
    var agreementDialogPending by rememberSaveable { mutableStateOf(false) }
    val context = androidx.compose.ui.platform.LocalContext.current
    val phoneHint = appCopy("login.phoneHint", "请输入手机号码")
    val codeHint = appCopy("login.codeHint", "请输入验证码")
    val sendCodeText = appCopy("login.sendCode", "获取验证码")
    val submitText = appCopy("login.submit", "登录")
    val agreementPrefix = appCopy("login.agreementPrefix", "登录即同意")
    // Keyed on context so the package manager lookup runs once per context rather than on every
    // recomposition.
    val appName = remember(context) { context.applicationInfo.loadLabel(context.packageManager).toString() }
    val density = LocalDensity.current
    val ime = WindowInsets.ime
    val imeSource = WindowInsets.imeAnimationSource
    val imeTarget = WindowInsets.imeAnimationTarget
    // Filled by onConsumedWindowInsetsChanged below with the insets that ancestors have already
    // consumed.
    var consumedInsets by remember { mutableStateOf(WindowInsets(0, 0, 0, 0)) }
    // Keyboard height still missing from the ime padding while the keyboard animates.
    val imeOffset: () -> Float = remember(ime, density, imeSource, imeTarget) {
        {
            // Example: while opening, source 0, target 800 and current 300 give settled 800 and
            // offset 500, so the form already sits at its final position. While closing, source
            // 800, target 0 and current 300 also give 500, so the form stays up until the keyboard
            // is gone. When no animation runs, current equals settled and the offset is 0.
            val current = ime.getBottom(density)
            val settled = maxOf(imeSource.getBottom(density), imeTarget.getBottom(density))
            (settled - maxOf(current, consumedInsets.getBottom(density))).coerceAtLeast(0).toFloat()
        }
    }
    // Separate scroll states for the form and the agreement row, so scrolling one does not move
    // the other.
    val contentScrollState = rememberScrollState()
    val agreementScrollState = rememberScrollState()

    // onConsumedWindowInsetsChanged comes before imePadding, so it sees only what ancestors
    // consumed and not the padding this box applies for its children.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .onConsumedWindowInsetsChanged { consumedInsets = it }
            .imePadding(),
    ) {
        // offsetLayer is the outermost modifier, so the shift and the height reduction apply to
        // the whole scrollable column. heightIn(min = maxHeight) makes the column at least as tall
        // as the space left after the ime padding.
        Column(
            modifier = androidx.compose.ui.Modifier
                .offsetLayer(imeOffset)
                .fillMaxWidth()
                .heightIn(min = maxHeight)
                .verticalScroll(contentScrollState)
                .padding(all = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TextField(
                value = login.phone,
                onValueChange = onPhoneChanged,
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                placeholder = { Text(text = phoneHint) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextField(
                    value = login.code,
                    onValueChange = onCodeChanged,
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    placeholder = { Text(text = codeHint) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                )
                VerificationCodeAction(
                    login = login,
                    fallbackText = sendCodeText,
                    onClick = onSendSms,
                )
            }
            // When the agreement is not yet checked, the tap opens the agreement dialog instead of
            // logging in. canLogin still decides whether the button can be tapped at all.
            Button(
                onClick = {
                    if (login.agreed) {
                        onLogin()
                    } else {
                        agreementDialogPending = true
                    }
                },
                enabled = login.canLogin(),
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = submitText,
                    fontSize = 20.sp,
                )
            }
            // Scrolls sideways so the checkbox and the agreement text stay on one line on narrow
            // screens.
            Row(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .horizontalScroll(agreementScrollState),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = login.agreed,
                    onCheckedChange = onAgreementChanged,
                )
                Text(
                    text = agreementPrefix,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    // Each dialog outcome clears the pending flag first. Disagree leaves through onDismiss. Agree
    // reports the agreement and then calls onLogin. Tapping a document closes the dialog, and
    // nothing opens when openDocument finds no matching title.
    if (agreementDialogPending) {
        LoginAgreementDialog(
            onDisagree = {
                agreementDialogPending = false
                onDismiss()
            },
            onAgree = {
                agreementDialogPending = false
                onAgreementChanged(true)
                onLogin()
            },
            onAgreementClick = { title ->
                agreementDialogPending = false
                openDocument(title, onOpenDocument)
            },
        )
    }
}

/**
 * Stacks a close button above the login form. Disagreeing in the agreement dialog calls onBack,
 * the same as the close button.
 */
@Composable
internal fun LoginPage(
    onBack: () -> Unit,
    onOpenDocument: (String, String) -> Unit,
    login: LoginUiState,
    onSendSms: () -> Unit,
    onLogin: () -> Unit,
    onPhoneChanged: (String) -> Unit,
    onCodeChanged: (String) -> Unit,
    onAgreementChanged: (Boolean) -> Unit,
    modifier: Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(getAppPageBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = androidx.compose.ui.Modifier
                .padding(start = 14.dp)
                .size(width = 48.dp, height = 44.dp)
                .minePressClickable(role = Role.Button, onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            // Draws the close drawable turned a quarter turn counter-clockwise.
            androidx.compose.foundation.Image(
                painter = painterResource(id = R.drawable.figma_login_close),
                contentDescription = "关闭",
                modifier = androidx.compose.ui.Modifier
                    .size(36.dp)
                    .rotate(-90f),
            )
        }
        // weight(1f) gives the form the height left below the 44dp close button, and that height
        // is the maxHeight its BoxWithConstraints measures.
        LoginContent(
            login = login,
            onSendSms = onSendSms,
            onLogin = onLogin,
            onPhoneChanged = onPhoneChanged,
            onCodeChanged = onCodeChanged,
            onAgreementChanged = onAgreementChanged,
            onDismiss = onBack,
            onOpenDocument = onOpenDocument,
            modifier = androidx.compose.ui.Modifier.weight(1f),
        )
    }
}

/**
 * A titled page with no content padding. Its body is empty unless showProgress is true, and then
 * it shows a centred spinner.
 */
@Composable
internal fun OneClickLoginPreparingPage(
    onBack: () -> Unit,
    showProgress: Boolean,
    modifier: Modifier,
) {
    appPageScaffold(
        title = appCopy("login.title", "登录账号"),
        modifier = modifier,
        background = getAppPageBackground(),
        onBack = onBack,
        contentPadding = PaddingValues(0.dp),
    ) {
        if (showProgress) {
            Box(
                modifier = androidx.compose.ui.Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
internal fun PersonalInfoPage(
    session: ClientSession,
    contactsUsage: Boolean,
    onContactsUsageChange: (Boolean) -> Unit,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier,
) {
    // Picks the first non-blank value among userUid, phone, token and refreshToken. For example, a
    // blank userUid and a phone of "a" give "a". The value is used only as part of the remember
    // key below.
    val displayName = session.userUid.ifBlank { session.phone.ifBlank { session.token.ifBlank { session.refreshToken } } }
    // Keyed on the uid and display name, so a different account resets the logout confirmation to
    // hidden.
    var showConfirm by remember(session.userUid to displayName) { mutableStateOf(false) }
    // Keyed on contactsUsage, so the tip closes whenever the setting changes.
    var showContactsPermissionTip by remember(contactsUsage) { mutableStateOf(false) }
    // Non-user sessions see an empty page and never get the logout dialog.
    val visibleSession = session.isUser

    appPageScaffold(
        title = "个人信息",
        modifier = modifier,
        onBack = onBack,
    ) {
        if (visibleSession) {
            // The nickname card: the account's profile from the server, edited and saved there.
            val app = androidx.compose.ui.platform.LocalContext.current.applicationContext
            // The factory runs only when the current ViewModel store owner has no
            // PersonalProfileViewModel yet. The application must be an InjectingApplication whose
            // generated component is a RecomposeModifier0, or the casts throw.
            PersonalProfileSection(viewModel = viewModel {
                val component = (app as InjectingApplication).generatedComponent() as RecomposeModifier0
                PersonalProfileViewModel(component.authRepositoryProvider.get(), component.membershipManagerProvider.get())
            })
            ContactsUsageToggleRow(
                checked = contactsUsage,
                onCheckedChange = { enabled ->
                    if (enabled) {
                        showContactsPermissionTip = true
                    } else {
                        onContactsUsageChange(false)
                    }
                },
            )
            TextButton(onClick = { showConfirm = true }) {
                Text(text = "退出登录")
            }
        }
    }

    // Also checks visibleSession, so a session that stops being a user hides a dialog that was
    // already open.
    if (showConfirm && visibleSession) {
        AppDialog(
            onDismissRequest = { showConfirm = false },
            title = "确认退出登录？",
            message = "退出后将切换为游客账号。",
            confirmAction = AppDialogAction(
                "确认退出",
                {
                    showConfirm = false
                    onConfirm()
                },
                hapticLevel = ButtonEmphasis.STRONG,
            ),
            dismissAction = AppDialogAction(
                "取消",
                { showConfirm = false },
                hapticLevel = ButtonEmphasis.LIGHT,
            ),
        )
    }

    // Only the confirm action passes true on. Cancelling or dismissing leaves the setting
    // unchanged.
    if (showContactsPermissionTip) {
        AppDialog(
            onDismissRequest = { showContactsPermissionTip = false },
            title = "开启通讯录候选？",
            message = "开启后，我们将读取通讯录中的姓名和电话号码，仅在本地用于联系人候选；每次开启都会全量刷新本地通讯录内容，关闭后会清除已读取的本地通讯录内容。确认后将申请系统通讯录权限。",
            confirmAction = AppDialogAction(
                "确认开启",
                {
                    showContactsPermissionTip = false
                    onContactsUsageChange(true)
                },
                hapticLevel = ButtonEmphasis.STRONG,
            ),
            dismissAction = AppDialogAction(
                "取消",
                { showContactsPermissionTip = false },
                style = ButtonVariant.OUTLINED,
                hapticLevel = ButtonEmphasis.LIGHT,
            ),
            layout = ActionLayout.VERTICAL,
            label = "dialog.mine.contacts_usage",
        )
    }
}

/**
 * The label's priority is sending, then cooldown, then the fallback text. For example,
 * cooldownSeconds 42 shows "42s后重试". The colour and the clickability depend only on canSendSms,
 * not on which label is shown.
 */
@Composable
private fun VerificationCodeAction(
    login: LoginUiState,
    fallbackText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val actionText = when {
        login.smsSending -> "发送中"
        login.cooldownSeconds > 0 -> "${login.cooldownSeconds}s后重试"
        else -> fallbackText
    }
    val actionColor = if (login.canSendSms) {
        Color.Black
    } else {
        // The palette's textDisabled value is an Int and is wrapped into a Compose Color here.
        Color(ImeMath.currentColors().colors.textDisabled)
    }

    Box(
        modifier = modifier
            .heightIn(min = 48.dp)
            .minePressClickable(enabled = login.canSendSms, role = Role.Button, onClick = onClick)
            .padding(end = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = actionText,
            color = actionColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 24.sp,
        )
    }
}

// Shifts the content by the given offset and shrinks its measured height by the same amount.
fun Modifier.Companion.offsetLayer(offset: () -> Float): Modifier =
    graphicsLayer { translationY = -offset() }
        .layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            // Because it extends Modifier.Companion, it is called as Modifier.offsetLayer and
            // starts a new modifier chain. Example: a placeable 1200px tall with an offset of
            // 300.4 reports 1200 − 300 = 900px to its parent, and the result never drops below 0.
            // Placement stays at (0, 0), and the graphics layer alone moves the drawing up.
            // Reading offset inside the layer and layout blocks means changes to it reach layout
            // and drawing without recomposition.
            val height = (placeable.height - offset().roundToInt()).coerceAtLeast(0)
            layout(placeable.width, height) { placeable.place(0, 0) }
        }

/**
 * Returns false without calling onOpenDocument when AgreementRepository has no document for the
 * title. On a match it passes the repository's title and url, not the title it was given.
 */
internal fun openDocument(title: String, onOpenDocument: (String, String) -> Unit): Boolean {
    val document = AgreementRepository.findDocument(title) ?: return false
    onOpenDocument(document.title, document.url)
    return true
}
