/*
 * Builds the member purchase confirmation dialogs in Compose: a renewal dialog that shows
 * agreement content, and a user agreement dialog with a tappable agreement link. Each dialog first
 * calls AnnouncementDialogs.ShowAnnouncementDialog. It then opens a bottom AppDialog holding
 * confirmationSurface, a padded Column and two confirmationButtons wired to onAgree and onDismiss.
 * The renewal dialog sorts its agreement string into a URL, HTML or text segment. agreementBody
 * draws text directly and gives the other two kinds to a WebView, whose update callback runs
 * loadAgreementView to tag, bind and load the view.
 */
package app.member

import android.webkit.WebView
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.TextStyles
import app.ui2.ButtonEmphasis
import app.ui2.AppDialog
import app.ui2.DialogPosition
import app.ui2.showWebView
import app.ui2.AnnouncementDialogs
import app.ui2.ScreenState
import app.labels.KeyLabels
import app.misc.rememberInteractionHapticClick
import app.ime.util.ImeMath
import quicklogin.ui.YidunQuickLoginManager
import app.web.AgreementViewTag

@Composable
fun agreementBody(segment: HeaderModel, modifier: Modifier) {
    // Computed on every composition from the current density and handed to loadAgreementView as
    // its scale argument.
    val textSizes = KeyLabels.metricsFor(LocalDensity.current)
    // Text is drawn natively; HTML and URL segments share one WebView, created once by factory,
    // while update reruns loadAgreementView on later recompositions.
    when (segment) {
        is TextSegment -> {
            // Blank or whitespace-only content is swapped for a fixed placeholder message, so the
            // dialog never shows an empty body.
            val content = segment.content.let {
                if (it.isBlank()) "协议内容未配置" else it
            }
            // The scroll sits on the weighted modifier, so long text scrolls inside the space left
            // above the buttons.
            Text(
                text = content,
                modifier = modifier.verticalScroll(rememberScrollState()),
                color = Color(ImeMath.currentColors().colors.purchaseDialogText),
                fontSize = 16.sp,
                lineHeight = TextStyles.lineHeightFor(16.sp)
            )
        }
        is HtmlSegment, is UrlSegment -> showWebView(
            factory = { context -> WebView(context) },
            modifier = modifier,
            update = { loadAgreementView(it, segment, textSizes) }
        )
    }
}

/**
 * Draws a full-width button at least 56dp tall. A press gives no ripple; it shrinks the button to
 * 98% and fires a strong haptic through rememberInteractionHapticClick.
 */
@Composable
fun confirmationButton(
    text: String,
    onClick: () -> Unit
) {
    // The same source is passed to clickable below, so isPressed follows touches on this box;
    // remember keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // A 12dp black border is drawn around the box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .scale(if (isPressed) 0.98f else 1f)
            .border(
                width = 12.dp,
                color = Color.Black,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = true,
                role = Role.Button,
                onClick = rememberInteractionHapticClick(ButtonEmphasis.STRONG, true, onClick)
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            color = Color(ImeMath.currentColors().colors.purchaseDialogText),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = TextStyles.lineHeightFor(24.sp)
        )
    }
}

/**
 * Caps the dialog panel at 600dp wide and fills the width below that. Only the top corners are
 * rounded, to suit a dialog anchored at the bottom.
 */
@Composable
fun confirmationSurface(content: @Composable () -> Unit) {
    // At most 90% of the screen height
    val maxHeight = (LocalConfiguration.current.screenHeightDp * 0.9f).dp
    // Example: on an 800dp-tall screen, maxHeight is 720dp, and content taller than that must
    // scroll or shrink.
    Surface(
        modifier = Modifier
            .widthIn(max = 600.dp)
            .fillMaxWidth()
            .heightIn(max = maxHeight),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        color = Color(ImeMath.currentColors().colors.purchaseDialogSurface),
        shadowElevation = 8.dp
    ) {
        content()
    }
}

/**
 * Draws a 48dp touch target around a 24dp icon. It shrinks to 94% while pressed and fires a light
 * haptic instead of a ripple.
 */
@Composable
fun dialogIconButton(
    @DrawableRes iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // The description sits on the clickable box, so accessibility services announce the button
    // with its label.
    Box(
        modifier = Modifier
            .size(48.dp)
            .scale(if (isPressed) 0.94f else 1f)
            .semantics { this.contentDescription = contentDescription }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onClick)
            ),
        contentAlignment = Alignment.Center
    ) {
        // Null description avoids a second announcement, since the enclosing box already carries
        // one.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * Shows the renewal agreement from agreementUrl, which may hold a web address, inline HTML or
 * plain text.
 */
@Composable
fun renewalAgreementDialog(
    onAgree: () -> Unit,
    onDismiss: () -> Unit,
    agreementTitle: String,
    agreementUrl: String,
) {
    AnnouncementDialogs.ShowAnnouncementDialog(
        surfaceKey = "dialog.member.renewalAgreement",
        title = agreementTitle,
        body = "阅读协议后可同意并继续，也可返回或关闭",
        requiresUserOptIn = false
    )
    // Classify the agreement source as a web URL, inline HTML or plain text
    val segment: HeaderModel = remember(agreementUrl) {
        // Trimming first lets a URL or markup padded with spaces still match the checks below.
        val trimmed = agreementUrl.trim()
        // The URL test runs before the HTML test, so a string passing both becomes UrlSegment.
        // remember is keyed on agreementUrl, so classification reruns only when the string
        // changes.
        if (YidunQuickLoginManager.isHttpUrl(trimmed)) {
            UrlSegment(trimmed)
        } else if (HtmlTagPatterns.htmlTagPattern.containsMatchIn(trimmed)) {
            HtmlSegment(trimmed)
        } else {
            // A string matching neither check becomes TextSegment; if it is blank, agreementBody
            // shows its placeholder.
            TextSegment(trimmed)
        }
    }
    // Dismissing the dialog and pressing the back button both call onDismiss.
    AppDialog(onDismiss, DialogPosition.BOTTOM) {
        confirmationSurface {
            Column(modifier = Modifier.padding(16.dp)) {
                // weight with fill = false lets the body shrink to keep both buttons inside the
                // height cap, without stretching short content.
                agreementBody(segment, Modifier.weight(1f, fill = false))
                confirmationButton("同意并继续", onAgree)
                confirmationButton("返回", onDismiss)
            }
        }
    }
}

/**
 * Shows the membership notice with an underlined agreement title. A tap on the title calls
 * onOpenAgreement; the two buttons agree or go back.
 */
@Composable
fun userAgreementDialog(
    onAgree: () -> Unit,
    onDismiss: () -> Unit,
    onOpenAgreement: () -> Unit
) {
    val linkColor = Color(ImeMath.currentColors().colors.memberAgreementText)
    // Keyed on linkColor, so a theme color change rebuilds the styled string.
    val contentAnnotatedString = remember(linkColor) {
        buildAnnotatedString {
            append("开通会员需同意")
            // The annotation tagged "agreement" covers every character appended until pop, so
            // exactly the styled title is tappable.
            pushStringAnnotation(
                tag = "agreement",
                annotation = "《会员服务协议》"
            )
            withStyle(
                SpanStyle(
                    color = linkColor,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append("《会员服务协议》")
            }
            // Closing the annotation here keeps the trailing sentence from opening the agreement.
            pop()
            append("，点击“同意并进入”后将继续支付。")
        }
    }
    // Only the plain text is passed on, dropping the link style and annotation.
    AnnouncementDialogs.ShowAnnouncementDialog(
        surfaceKey = "dialog.member.userAgreement",
        title = "请阅读并同意协议",
        body = contentAnnotatedString.text,
        requiresUserOptIn = false
    )
    AppDialog(onDismiss, DialogPosition.BOTTOM) {
        confirmationSurface {
            Column(modifier = Modifier.padding(16.dp)) {
                ClickableText(
                    text = contentAnnotatedString,
                    onClick = { offset ->
                        if (contentAnnotatedString.getStringAnnotations("agreement", offset, offset).isNotEmpty()) {
                            // Only the presence of an "agreement" annotation at the tapped offset
                            // is checked; taps elsewhere in the text do nothing.
                            onOpenAgreement()
                        }
                    }
                )
                confirmationButton("同意并进入", onAgree)
                confirmationButton("返回", onDismiss)
            }
        }
    }
}

/**
 * Configures a WebView for one agreement segment and is called from agreementBody's update
 * callback.
 */
fun loadAgreementView(
    webView: WebView,
    segment: HeaderModel,
    scale: ScreenState
) {
    // HTML segments store an AgreementViewTag pairing the segment with its scale; other segments
    // store the segment itself.
    webView.tag = when (segment) {
        is HtmlSegment -> AgreementViewTag(segment, scale)
        else -> segment
    }
    // For URL segments the state comes from KeyLabels.resolveState with the address; other
    // segments pass scale unchanged.
    KeyLabels.bindWebView(
        webView,
        if (segment is UrlSegment) KeyLabels.resolveState(scale, segment.content) else scale
    )
    // HTML is loaded with null base and history URLs inside a page style that removes margins,
    // hides h1 and sets fixed colors. URLs load directly, and TextSegment loads nothing.
    when (segment) {
        is HtmlSegment -> webView.loadDataWithBaseURL(
            null,
            wrapHtml(
                segment.content,
                """
                    html, body { margin: 0 !important; padding: 0 !important; background: #F7F8F8 !important; color: #373737 !important; font-family: sans-serif; }
                    h1 { display: none !important; }
                    h2, h3 { margin: 12px 0 4px !important; }
                    p { margin: 0 0 8px !important; }
                """.trimIndent()
            ),
            "text/html",
            "UTF-8",
            null
        )
        is UrlSegment -> webView.loadUrl(segment.content)
        is TextSegment -> Unit
    }
}

/** The agreement's html with the dialog's page style in front of it. */
private fun wrapHtml(html: String, css: String): String =
    "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>$css</style></head><body>$html</body></html>"
