/*
 * Shows an agreement prompt for a paid weekly membership, either by handing its message to a
 * provided LocalMessageHandler or by drawing an AppDialog. The request object is built once, and
 * its callbacks read the latest parameters through updated state. Together, showDialog and
 * submitting let agree or dismiss take effect at most once. WeeklyActivityAgreementMessage draws
 * the body with two tappable agreement spans.
 */
package app.ui2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticFeedback
import app.ui.TextStyles

/**
 * 开通每周活动协议弹窗
 */
@Composable
fun WeeklyActivityAgreementDialog(
    onAgree: () -> Unit,
    onDismiss: () -> Unit,
    onOpenAgreement: (String) -> Unit,
    enabled: Boolean
) {
    // The remembered dialog lambdas read these delegates instead of the parameters, so they call
    // the newest callbacks and see the newest enabled value.
    val currentOnAgree by rememberUpdatedState(onAgree)
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    val currentOnOpenAgreement by rememberUpdatedState(onOpenAgreement)
    val currentEnabled by rememberUpdatedState(enabled)
    // showDialog：弹窗仍可响应操作；submitting：已同意并开始提交
    var showDialog by remember { mutableStateOf(true) }
    // Once true, it stays true, which disables the confirm button and the agreement links.
    var submitting by remember { mutableStateOf(false) }

    // 弹窗对象只创建一次，重组时保持不变
    val dialog = remember {
        AppMessageDialogRequest(
            title = "请阅读并同意协议",
            message = "开通会员需同意《会员服务协议》和《会员自动续费服务协议》。同意后将支付1元，每7天自动续费1元，可随时取消。",
            confirmText = "同意并继续",
            onConsumed = {
                if (showDialog) {
                    // Cleared first, so a later confirm or dismiss fails the guard and does
                    // nothing.
                    showDialog = false
                    // Enabled is checked again at click time; if it is false, the guard is still
                    // spent and the dialog is marked closed without calling onAgree.
                    if (currentEnabled && !submitting) {
                        submitting = true
                        currentOnAgree()
                    }
                }
            },
            dismissText = "不同意",
            onDismiss = {
                if (showDialog) {
                    showDialog = false
                    if (!submitting) currentOnDismiss()
                }
            },
            buttonLayout = ActionLayout.VERTICAL,
            dismissStyle = ButtonVariant.TEXT,
            dismissTextStyle = TextStyle(
                color = Color(0xFF171818),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textDecoration = TextDecoration.None,
                lineHeight = 16.sp,
            ),
        )
    }
    // Keyed on Unit, so this runs only when the dialog leaves composition; clearing showDialog
    // turns any late callback into a no-op.
    DisposableEffect(Unit) {
        onDispose {
            showDialog = false
        }
    }
    // When a handler is present, it takes over: the announcement dialog is shown and the message
    // is passed to the handler instead of drawing AppDialog.
    val localHandler = LocalMessageHandler.current
    if (localHandler != null) {
        AnnouncementDialogs.ShowAnnouncementDialog(
            surfaceKey = "dialog.weeklyActivityAgreement",
            title = dialog.title,
            body = dialog.message,
            requiresUserOptIn = false
        )
        // This reruns only when the handler or the remembered dialog changes, so the message is
        // delivered once per handler rather than on every recomposition.
        DisposableEffect(localHandler, dialog) {
            localHandler(dialog.message)
            onDispose { }
        }
    } else {
        // The confirm button reads enabled on each composition, so it follows the latest value.
        AppDialog(
            onDismissRequest = dialog.onDismiss,
            title = dialog.title,
            message = dialog.message,
            confirmAction = AppDialogAction(
                text = requireNotNull(dialog.confirmText),
                onClick = dialog.onConsumed,
                enabled = enabled && !submitting,
                hapticLevel = ButtonEmphasis.STRONG
            ),
            dismissAction = AppDialogAction(
                text = requireNotNull(dialog.dismissText),
                onClick = dialog.onDismiss,
                style = dialog.dismissStyle,
                textButtonStyle = dialog.dismissTextStyle
            ),
            layout = dialog.buttonLayout,
            label = "dialog.weeklyActivityAgreement",
            content = {
                WeeklyActivityAgreementMessage(
                    enabled = currentEnabled && showDialog && !submitting,
                    onOpenAgreement = currentOnOpenAgreement
                )
            },
            trackingMessage = dialog.message
        )
    }
}

/**
 * Draws the agreement text with two underlined, link-colored spans. Tapping a span passes its
 * annotation item to onOpenAgreement: "false" for the service agreement or "true" for the
 * auto-renewal agreement.
 */
@Composable
fun WeeklyActivityAgreementMessage(enabled: Boolean, onOpenAgreement: (String) -> Unit) {
    // Read on each composition; a new color rebuilds messageText through the remember key below.
    val linkColor = Color(ImeMath.currentColors().colors.memberAgreementText)
    val serviceAgreementText = "《会员服务协议》"
    val renewalAgreementText = "《会员自动续费服务协议》"
    val message = "开通会员需同意${serviceAgreementText}和${renewalAgreementText}。同意后将支付1元，每7天自动续费1元，可随时取消。"
    // Keyed only on linkColor because message is fixed text.
    val messageText = remember(linkColor) {
        buildAnnotatedString {
            append(message)
            listOf(serviceAgreementText to false, renewalAgreementText to true).forEach { (agreementText, isRenewalAgreement) ->
                val start = message.indexOf(agreementText)
                // indexOf always finds the title because message is built from it; for example,
                // the service title starts at 7 with length 8, so its span runs from 7 until 15.
                val end = start + agreementText.length
                // The click handler queries this same tag, so the two strings must change
                // together.
                addStringAnnotation(
                    "weekly-activity-agreement",
                    isRenewalAgreement.toString(),
                    start,
                    end
                )
                addStyle(
                    SpanStyle(
                        color = linkColor,
                        textDecoration = TextDecoration.Underline
                    ),
                    start,
                    end
                )
            }
        }
    }
    val touchFeedback = rememberInteractionHapticFeedback()
    ClickableText(
        text = messageText,
        modifier = Modifier.fillMaxWidth(),
        style = TextStyle(
            color = Color(ImeMath.currentColors().colors.textPrimary),
            fontSize = 18.sp,
            lineHeight = TextStyles.lineHeightFor(18.sp)
        ),
        onClick = {
            if (!enabled) return@ClickableText
            val annotation = messageText.getStringAnnotations(
                "weekly-activity-agreement",
                it,
                it
            ).firstOrNull()
            if (annotation != null) {
                // Only taps inside an annotated span give feedback and open an agreement; taps on
                // plain text are ignored.
                touchFeedback(ButtonEmphasis.LIGHT)
                onOpenAgreement(annotation.item)
            }
        }
    )
}
