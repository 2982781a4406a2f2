/*
 * Builds the app's dialogs in Compose: a centred card with a title and one or two action buttons,
 * an animated dialog shell that depends on position, a full-screen shell, a host that turns a
 * one-shot message into a toast or a dialog, and two consent screens with tappable agreement
 * links. The titled AppDialog reports itself through AnnouncementDialogs.ShowAnnouncementDialog
 * and then passes an AppDialogCard to the shell overload. The shell wraps that card in a platform
 * Dialog and an AnimatedVisibility driven by a MutableTransitionState. For bottom and full-screen
 * shells, a dismiss first sets the transition target to false and stores the callbacks in a
 * pending slot, and a LaunchedEffect runs them once the exit animation has settled hidden. Buttons
 * are built from AppDialogAction values whose unspecified colours fall back to defaults, and each
 * link span carries a "privacy-agreement" annotation whose item is the link's visible text.
 */
package app.ui2

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.material3.MaterialTheme
import app.ime.util.ImeMath
import app.misc.rememberClickFeedback
import app.misc.rememberInteractionHapticClick
import app.ui.TextStyles

/**
 * Null by default. When a value is provided, the DIALOG style of AppMessageHost forwards the
 * message to it instead of showing its own dialog. Because it is a static local, changing the
 * provided value recomposes the whole subtree under the provider.
 */
val LocalMessageHandler = staticCompositionLocalOf<((String) -> Unit)?> { null }

/**
 * Reports the dialog through AnnouncementDialogs.ShowAnnouncementDialog on every composition, then
 * shows an AppDialogCard in the CENTER shell. For that shell, a dismiss calls onDismissRequest at
 * once, with no deferred exit animation. A null title becomes an empty title Text, and
 * trackingTitle defaults to the same title.
 */
@Composable
fun AppDialog(
    onDismissRequest: () -> Unit,
    title: String?,
    message: String = "内容文案",
    confirmAction: AppDialogAction?,
    dismissAction: AppDialogAction? = null,
    layout: ActionLayout? = ActionLayout.HORIZONTAL,
    modifier: Modifier = Modifier,
    label: String? = null,
    content: (@Composable () -> Unit)? = null,
    trackingMessage: String? = null,
    trackingTitle: String? = title,
    maxHeightRatio: Float = 1.0f
)
{
    // A null or blank label is reported as "dialog.generic". For example, label = "  " and label =
    // null both end up as that fallback.
    val dialogLabel = label?.takeIf { it.isBlank().not() } ?: "dialog.generic"
    // Without custom content the message itself is reported
    val trackedMessage = trackingMessage ?: if (content == null) message else null
    AnnouncementDialogs.ShowAnnouncementDialog(dialogLabel, trackingTitle, trackedMessage, false)

    AppDialog(
        onDismissRequest = onDismissRequest,
        position = DialogPosition.CENTER,
        content = {
            AppDialogCard(
                title = title.orEmpty(),
                message = message,
                confirmAction = confirmAction,
                dismissAction = dismissAction,
                layout = layout,
                modifier = modifier,
                content = content,
                maxHeightRatio = maxHeightRatio
            )
        }
    )
}

/**
 * Hosts content in a platform Dialog that is not limited to the platform's default width, and
 * animates it with AnimatedVisibility's default transitions. Back presses and taps outside go
 * through dismissRequest, so the position decides whether the callbacks wait for the exit
 * animation.
 */
@Composable
fun AppDialog(
    onDismissRequest: () -> Unit,
    position : DialogPosition,
    onDismissFinished: () -> Unit = {},
    content: @Composable () -> Unit
)
{
    // The state starts at false with target true, so the enter animation runs on first
    // composition. Keying it on position builds a fresh state, and replays the entry, whenever the
    // position changes.
    val visibleState = remember(position) { MutableTransitionState(false).apply { targetState = true } }
    // Holds the callback that is deferred until the exit animation ends. Null means nothing is
    // waiting.
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Bottom dialogs run their exit animation before the action is performed
    val dismissWithAnimation: (() -> Unit) -> Unit = remember(position, visibleState) {
        { action ->
            if (position == DialogPosition.BOTTOM) {
                // A second dismiss during the same exit animation overwrites the first, so only
                // the latest action runs.
                pendingAction.value = action
                visibleState.targetState = false
            } else {
                // Positions other than BOTTOM run the action at once and never set targetState to
                // false here.
                action()
            }
        }
    }

    // The effect is installed only for BOTTOM, because only that path ever hides the state and
    // fills pendingAction.
    if (position == DialogPosition.BOTTOM) {
        LaunchedEffect(visibleState.isIdle, visibleState.currentState) {
            // On first composition currentState is false but the target is true, so isIdle is
            // false and nothing runs. Only after an exit animation settles is the state both idle
            // and hidden.
            if (visibleState.isIdle && !visibleState.currentState) {
                pendingAction.value?.invoke()
                // The slot is cleared after the call, so a restart of the effect while the state
                // is still idle and hidden does not run the callbacks twice.
                pendingAction.value = null
            }
        }
    }

    // Remembered on its inputs so the Dialog gets a stable lambda. The deferred action calls
    // onDismissRequest first and onDismissFinished second.
    val dismissRequest = remember(onDismissRequest, onDismissFinished, dismissWithAnimation) {
        {
            dismissWithAnimation {
                onDismissRequest()
                onDismissFinished()
            }
        }
    }

    // With decorFitsSystemWindows false, a BOTTOM dialog's window does not fit its content to the
    // system bars. Other positions keep the platform's fitting.
    Dialog(
        onDismissRequest = dismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = position != DialogPosition.BOTTOM)
    )
    {
        AnimatedVisibility(visibleState = visibleState) {
            content()
        }
    }
}

/**
 * Works like the BOTTOM path of the shell, but every dismiss waits for the exit animation and the
 * window never fits itself to the system windows. Its visible state is not keyed, so the enter
 * animation plays only once per entry into composition.
 */
@Composable
fun AppFullScreenDialog(
    onDismissRequest: () -> Unit,
    onDismissFinished: () -> Unit = {},
    content: @Composable () -> Unit
)
{
    val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    val dismissWithAnimation: (() -> Unit) -> Unit = remember(visibleState) {
        { action ->
            pendingAction.value = action
            // Every dismiss starts the exit animation. A second request before it ends replaces
            // the stored action.
            visibleState.targetState = false
        }
    }

    // Runs the pending action once the exit animation has finished
    LaunchedEffect(visibleState.isIdle, visibleState.currentState) {
        // Not idle on the first frame, because currentState is false while the target is true. It
        // becomes true only after the exit animation completes hidden.
        if (visibleState.isIdle && !visibleState.currentState) {
            pendingAction.value?.invoke()
            pendingAction.value = null
        }
    }

    val dismissRequest = remember(onDismissFinished, dismissWithAnimation, onDismissRequest) {
        {
            dismissWithAnimation {
                onDismissRequest()
                onDismissFinished()
            }
        }
    }

    Dialog(
        onDismissRequest = dismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    )
    {
        AnimatedVisibility(visibleState = visibleState) {
            content()
        }
    }
}

/**
 * Lays out a rounded surface card with a 16dp outer margin. The card has a title, a scrollable
 * body and optional buttons, and its height is capped at a fraction of the space available.
 */
@Composable
fun AppDialogCard(
    title: String,
    message: String,
    confirmAction: AppDialogAction?,
    dismissAction: AppDialogAction?,
    layout: ActionLayout?,
    modifier: Modifier = Modifier,
    content: (@Composable () -> Unit)?,
    maxHeightRatio: Float = 1.0f
)
{
    val outerModifier = Modifier.fillMaxWidth().padding(16.dp, 16.dp)
    // BoxWithConstraints exposes maxHeight, which is measured after the 16dp outer padding. The
    // inner Column uses it for the cap.
    BoxWithConstraints(modifier = outerModifier, contentAlignment = Alignment.Center) {
        // The height cap is maxHeight * maxHeightRatio. For example, 800dp of space with a ratio
        // of 0.6 gives at most 480dp. The caller's modifier is applied before fillMaxWidth, the
        // background and the padding.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(max = maxHeight * maxHeightRatio)
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = title,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            // With weight(1f, fill = false), the body takes only the height it needs when the text
            // is short. When the cap is reached, the body shrinks and scrolls while the title and
            // buttons keep their full height.
            Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                // Custom content replaces the message entirely. The message string is not drawn at
                // all.
                if (content != null) {
                    content()
                } else {
                    Text(text = message, fontSize = 15.sp)
                }
            }
            // Without a confirmAction no buttons are drawn, even if a dismissAction is given. A
            // null layout is treated as HORIZONTAL.
            if (confirmAction != null) {
                AppDialogActions(confirmAction, dismissAction, layout ?: ActionLayout.HORIZONTAL)
            }
        }
    }
}

@Composable
private fun AppDialogActions(
    confirmAction: AppDialogAction,
    dismissAction: AppDialogAction?,
    layout: ActionLayout
)
{
    val density = LocalDensity.current
    val buttonTextSize = 24.sp
    // Converting 24sp to dp applies the user's font scale. A scale of 1.0 gives 24dp and keeps the
    // row; a scale of 1.15 gives 27.6dp, which is over 26dp, so the buttons stack even when
    // HORIZONTAL is requested.
    val buttonHeight = with(density) { buttonTextSize.toDp() }

    // With a single action, the confirm button spans the full width, whatever the layout.
    if (dismissAction == null)
    {
        AppDialogButton(
            action = confirmAction,
            modifier = Modifier.fillMaxWidth()
        )
        return
    }

    // Side by side only while the scaled button text still fits
    if (layout == ActionLayout.HORIZONTAL && buttonHeight <= 26.dp)
    {
        // In the row, dismiss is on the left and confirm on the right, with equal widths from
        // weight(1f) each.
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            AppDialogButton(
                action = dismissAction,
                modifier = Modifier.Companion.weight(1f)
            )
            AppDialogButton(
                action = confirmAction,
                modifier = Modifier.Companion.weight(1f)
            )
        }
    } else {
        // In the stacked layout the order is reversed: confirm on top, dismiss below, both at full
        // width.
        Column(
            modifier = Modifier.Companion.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            AppDialogButton(
                action = confirmAction,
                modifier = Modifier.Companion.fillMaxWidth()
            )
            AppDialogButton(
                action = dismissAction,
                modifier = Modifier.Companion.fillMaxWidth()
            )
        }
    }
}

/**
 * Draws one action as a filled, outlined or text button, with minimum heights of 58dp, 56dp and
 * 48dp. Each button's onClick comes from rememberInteractionHapticClick, built from the action's
 * haptic level, enabled flag and onClick.
 */
@Composable
private fun AppDialogButton(action: AppDialogAction, modifier: Modifier = Modifier)
{
    val buttonShape = RoundedCornerShape(12.dp)
    val clickAction = rememberInteractionHapticClick(action.hapticLevel, action.enabled, action.onClick)

    when (action.style)
    {
        ButtonVariant.FILLED -> {
            // Unspecified container and content colours fall back to the theme's primary and
            // onPrimary.
            var colors = ButtonDefaults.buttonColors(
                containerColor = action.containerColor.valueOrElse(MaterialTheme.colorScheme.primary),
                contentColor = action.contentColor.valueOrElse(MaterialTheme.colorScheme.onPrimary)
            )

            Button(
                onClick = clickAction,
                modifier = modifier.heightIn(min = 58.dp),
                enabled = action.enabled,
                shape = buttonShape,
                colors = colors
            ) {
                AppDialogButtonText(action.text)
            }
        }

        ButtonVariant.OUTLINED -> {
            // The outlined style falls back to black for both the border and the text, not to
            // theme colours.
            val borderStroke = BorderStroke(
                width = 1.dp,
                color = action.borderColor.valueOrElse(Color.Black)
            )

            var colors = ButtonDefaults.outlinedButtonColors(
                contentColor = action.contentColor.valueOrElse(Color.Black)
            )

            OutlinedButton(
                onClick = clickAction,
                modifier = modifier.heightIn(min = 56.dp),
                enabled = action.enabled,
                shape = buttonShape,
                colors = colors,
                border = borderStroke
            ) {
                AppDialogButtonText(action.text)
            }
        }

        ButtonVariant.TEXT -> {
            // The text style falls back to the theme's secondary colour. Zero content padding lets
            // the label use the whole button width.
            val colors = ButtonDefaults.textButtonColors(
                contentColor = action.contentColor.valueOrElse(MaterialTheme.colorScheme.secondary)
            )

            TextButton(
                onClick = clickAction,
                modifier = modifier.heightIn(min = 48.dp),
                enabled = action.enabled,
                colors = colors,
                contentPadding = PaddingValues(0.dp)
            ) {
                AppDialogButtonText(action.text)
            }
        }
    }
}

/**
 * Declared on RowScope because the button content lambdas run in a RowScope. The line height comes
 * from TextStyles.lineHeight with the 24sp size and a factor of 1.4.
 */
@Composable
private fun RowScope.AppDialogButtonText(text: String)
{
    val buttonTextSize = 24.sp
    Text(
        text = text,
        fontSize = buttonTextSize,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        lineHeight = TextStyles.lineHeight(buttonTextSize, 1.4f)
    )
}

/**
 * Shows a message once and then reports it through onConsumed. The caller is expected to reset
 * message to null there, which makes the host render nothing.
 */
@Composable
fun AppMessageHost(
    message: String?,
    onConsumed: () -> Unit,
    style: DialogStyle? = DialogStyle.TOAST,
    title: String = "提示",
    confirmText: String = "我知道了"
)
{
    // A null style is treated as TOAST.
    val currentStyle = style ?: DialogStyle.TOAST
    if (message == null) return

    val messageDispatcher = LocalMessageHandler.current
    val toastHost = LocalToastState.current
    when (currentStyle)
    {
        DialogStyle.DIALOG -> {
            // When a handler is provided, the message is forwarded and consumed inside an effect
            // keyed on message, title and confirmText. Otherwise the host shows its own dialog,
            // where the single confirm button, back presses and outside taps all call onConsumed.
            if (messageDispatcher != null) {
                LaunchedEffect(message, title, confirmText) {
                    messageDispatcher(message)
                    onConsumed()
                }
            } else {
                AppDialog(
                    onDismissRequest = onConsumed,
                    title = title,
                    message = message,
                    confirmAction = AppDialogAction(
                        text = confirmText,
                        onClick = onConsumed
                    ),
                    dismissAction = null,
                    label = "dialog.appMessage"
                )
            }
        }
        DialogStyle.TOAST -> {
            // onConsumed runs only after toastHost.show returns inside the effect.
            LaunchedEffect(message) {
                toastHost.show(message)
                onConsumed()
            }
        }
    }
}

/**
 * Cannot be dismissed by back presses or outside taps, because onDismissRequest is empty; the user
 * has to pick one of the two buttons. The VERTICAL layout stacks agree above disagree.
 */
@Composable
fun LoginAgreementDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    onAgreementClick: (String) -> Unit,
    modifier: Modifier = Modifier
)
{
    val linkColor = MaterialTheme.colorScheme.primary
    // The string is rebuilt only when the link colour changes, for example when the theme
    // switches.
    val annotated = remember(linkColor) {
        buildAnnotatedString {
            append("为保障您的合法权益，请阅读并同意")
            appendPrivacyLink("《用户协议》", linkColor)
            append("和")
            appendPrivacyLink("《隐私政策》", linkColor)
        }
    }
    val clickFeedback = rememberClickFeedback()

    val primaryAction = AppDialogAction(
        text = "同意并登录",
        onClick = onAgree,
        hapticLevel = ButtonEmphasis.STRONG,
        containerColor = MaterialTheme.colorScheme.primary
    )
    val secondaryAction = AppDialogAction(
        text = "不同意并退出",
        onClick = onDisagree,
        style = ButtonVariant.TEXT,
        hapticLevel = ButtonEmphasis.STRONG
    )
    // A tap looks up "privacy-agreement" annotations covering the tapped offset. Taps on plain
    // text find none and do nothing. A tap on a link passes that link's bracketed text to
    // onAgreementClick, wrapped in clickFeedback. Tracking uses a fixed plain-text message because
    // custom content replaces the message.
    AppDialog(
        onDismissRequest = {},
        title = "温馨提示",
        confirmAction = primaryAction,
        dismissAction = secondaryAction,
        layout = ActionLayout.VERTICAL,
        modifier = modifier,
        label = "dialog.loginAgreement",
        content = {
            ClickableText(
                text = annotated,
                style = TextStyle(),
                onClick = { offset ->
                    annotated.getStringAnnotations(tag = "privacy-agreement", start = offset, end = offset)
                        .firstOrNull()
                        ?.let { annotation -> clickFeedback { onAgreementClick(annotation.item) } }
                }
            )
        },
        trackingMessage = "为保障您的合法权益，请阅读并同意用户协议和隐私政策。"
    )
}

/**
 * Draws a full-size surface page rather than a Dialog: a branded header, a scrolling consent text
 * with links and bold headings, and an agree button above a decline button.
 */
@Composable
fun PrivacyProtectionDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    onAgreementClick: (String) -> Unit,
    modifier: Modifier = Modifier
)
{
    val clickFeedback = rememberClickFeedback()
    val linkColor = MaterialTheme.colorScheme.primary
    // Links and headings are added through appendPrivacyLink and appendHeading. The string is
    // remembered on the link colour, so it is rebuilt only when that colour changes.
    val privacyPolicyText = remember(linkColor) {
        buildAnnotatedString {
            append("请通过")
            appendPrivacyLink("《隐私政策》", linkColor)
            appendPrivacyLink("《用户协议》", linkColor)
            append("帮助您了解我们收集、使用、储存和共享个人信息的情况。\n")
            append("如果您是14周岁以下的未成年人，需要您及监护人一起查看")
            appendPrivacyLink("《儿童个人信息保护政策》", linkColor)
            append("，使用我们产品服务或向我们提供信息前需征得您监护人的同意。\n")
            appendHeading("广告标识符：")
            append("您点击“同意并进入”后，如 Google Play 服务提供本机的 Google 广告标识符（GAID），启用的广告 SDK 可能通过该服务读取此标识并发送给广告服务商，用于广告请求分组和广告效果统计。友盟 SDK 启用时，也可能读取此标识来区分设备，并将应用稳定性统计数据发送给友盟。")
            append('\n')
            appendHeading("设备权限：")
            append("获取手机的设备信息（设备序列号、ANDROID ID、IMEI、IMSI、MAC地址、SD卡数据、已安装应用列表、SSID、BSSID、蓝牙地址），用于统计分析和错误处理。\n")
            appendHeading("来源归因：")
            append("经您同意当前版本")
            appendPrivacyLink("《隐私政策》", linkColor)
            append("后，若来源归因配置启用，我们会在应用前台初始化北京巨量引擎网络技术有限公司提供的巨量引擎转化跟踪 SDK（AppConvert 2.0.4）。SDK 在设备本机采集 OAID、Android ID、UAID Token、设备品牌及型号、操作系统及版本、IP 地址、网络与 WIFI 状态、系统重启时间、磁盘和内存容量、应用名称、包名、版本、安装及更新时间、发布渠道、运行中的进程信息、应用前后台状态、相关广告应用的安装信息及必要日志，通过加密网络传输上报启动和心跳事件，用于广告来源归因、投放效果统计及反作弊。我们不向该 SDK 提供普通输入内容、手写轨迹、语音音频、联系人或剪贴板内容；您拒绝或撤回同意不影响基本离线输入功能。\n")
            appendHeading("语音播报联网：")
            append("同意当前版本")
            appendPrivacyLink("《隐私政策》", linkColor)
            append("即视为同意语音播报联网。使用语音播报时，默认使用业务接口下发的在线朗读服务和首个有效音色；待播报文字会连同固定应用标识、服务 App ID、音色、语速及必要网络信息发送给在线语音服务商生成音频。密码、验证码及识别为敏感的输入内容不会自动播报；接口未下发有效服务、授权无效或过期、网络或服务异常时，使用 Android 系统 TTS 作为备选。\n")
            appendHeading("存储权限：")
            append("用于存储应用使用过程中的缓存数据。\n")
            appendHeading("麦克风权限：")
            append("使用语音输入功能时，获取手机的麦克风权限，用于识别语音内容。\n")
            appendHeading("相机权限：")
            append("使用拍照朗读功能时，获取手机的相机权限，用于识别拍摄内容。\n")
            appendHeading("悬浮窗和通知栏权限：")
            append("用于展示悬浮窗和通知栏相关功能。")
        }
    }

    // Reports the page on every composition with a fixed label, title and summary, independent of
    // the rendered text.
    AnnouncementDialogs.ShowAnnouncementDialog(
        "dialog.privacyProtection",
        "个人信息保护提示",
        "请阅读并同意隐私政策、用户协议和儿童个人信息保护政策，了解来源归因 SDK 读取 OAID 等个人信息及设备权限的使用。您点击“同意并进入”后，如 Google Play 服务提供本机的 Google 广告标识符（GAID），启用的广告 SDK 可能通过该服务读取此标识并发送给广告服务商，用于广告请求分组和广告效果统计。友盟 SDK 启用时，也可能读取此标识来区分设备，并将应用稳定性统计数据发送给友盟。同意当前隐私政策即视为同意语音播报联网；使用语音播报时默认使用业务接口下发的在线朗读服务和首个有效音色，并发送待播报文字、固定应用标识、服务 App ID、音色、语速及必要网络信息；在线服务异常时使用系统 TTS。",
        false
    )

    Column(
        modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The brand name is read from ImeMath.currentColors() on each composition, both here and
        // in the greeting below.
        Text(
            text = "欢迎使用" + ImeMath.currentColors().brand.displayName,
            modifier = Modifier.fillMaxWidth().padding(17.dp, 20.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 24.sp
        )
        // weight(1f) gives the body all the height left between the header and the buttons. The
        // padding comes after verticalScroll, so it pads inside the scrolled content.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(17.dp, 9.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "亲爱的用户您好!",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                lineHeight = 24.sp
            )
            Text(
                text = "感谢您选择${ImeMath.currentColors().brand.displayName}App",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                lineHeight = 24.sp
            )
            // Uses the same annotation lookup as the login dialog. Every link with the same
            // visible text passes the same item, so repeated policy links open the same target.
            ClickableText(
                text = privacyPolicyText,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    lineHeight = 24.sp
                ),
                onClick = { offset ->
                    privacyPolicyText.getStringAnnotations(tag = "privacy-agreement", start = offset, end = offset)
                        .firstOrNull()
                        ?.let { annotation -> clickFeedback { onAgreementClick(annotation.item) } }
                }
            )
        }
        // The 35dp side padding is applied before the 305dp width cap. On wide screens the button
        // column is at most 305dp wide, and the parent's CenterHorizontally centres it.
        Column(
            modifier = Modifier.padding(horizontal = 35.dp).widthIn(max = 305.dp).fillMaxWidth().padding(top = 20.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The agree button uses the default FILLED style with the theme's primary container.
            AppDialogButton(
                action = AppDialogAction(
                    text = "同意并进入",
                    onClick = onAgree,
                    hapticLevel = ButtonEmphasis.STRONG,
                    containerColor = MaterialTheme.colorScheme.primary
                ),
                modifier = Modifier.fillMaxWidth()
            )
            // The decline button is a plain TextButton, so it uses default text-button colours and
            // padding. Its click still goes through rememberInteractionHapticClick.
            TextButton(
                onClick = rememberInteractionHapticClick(ButtonEmphasis.STRONG, onClick = onDisagree),
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
            ) {
                Text("不同意")
            }
        }
    }
}

/**
 * Treats Color.Unspecified as "not set" and returns the default. Any other colour is kept as is.
 */
private fun Color.valueOrElse(default: Color): Color = if (this == Color.Unspecified) default else this

/**
 * Pushes the annotation and then the style, and pops them in reverse order. Both cover exactly the
 * link text, and the annotation's item equals that text.
 */
private fun AnnotatedString.Builder.appendPrivacyLink(text: String, color: Color)
{
    pushStringAnnotation(tag = "privacy-agreement", annotation = text)
    pushStyle(SpanStyle(color = color, fontWeight = FontWeight.SemiBold))
    append(text)
    pop()
    pop()
}

/**
 * Adds bold text with no annotation, so tapping a heading matches no link and does nothing.
 */
private fun AnnotatedString.Builder.appendHeading(text: String)
{
    pushStyle(SpanStyle(fontWeight = FontWeight.SemiBold))
    append(text)
    pop()
}
