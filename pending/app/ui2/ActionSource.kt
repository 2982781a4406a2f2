/*
 * ActionSource is one Function3 that renders one of several composable screen bodies, chosen by
 * the integer kind. It carries five untyped slots (subject, payload, extra, handler, callback)
 * whose meaning depends on kind. The secondary constructors either fix kind (5 for the report
 * form, 0 for web content, 9 for the trusted page) or take it as an argument. invoke runs the
 * content lambda with the caller's composer, and content dispatches on kind to a private body that
 * casts the slots back to concrete types. A caller must pair each kind with slot values of the
 * matching types, because a wrong type fails only when that body casts it.
 */
package app.ui2

import android.content.ClipboardManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.brand.ServiceConfig
import app.bridge.TrustedPageError
import app.common.CapturedCallback
import app.config2.Phrase
import app.config2.PhraseGroup
import app.config2.SupportInfo
import app.designsystem.SetupDecoration
import app.designsystem.appColors
import app.home.state.DismissAction
import app.home.state.PhraseCardContent
import app.home.state.StateAction
import app.home.state.ThemeGrid
import app.home.state.ThemeTabState
import app.keyboard.ui.ForwardAction
import app.keyboard.ui.KeyFace
import app.keyboard.ui.KeyboardSkinResources
import app.keyboard.ui.SupportQuestionList
import app.keyboard.ui.TrustedPageMessage
import app.keyboard.ui.parseColor
import app.member.DialogCloseButton
import app.member.DialogConfirmButton
import app.misc.rememberFeedbackClick
import app.modifiers.roundedBackground
import app.modifiers.roundedCorners
import app.settings.backup.KeyboardSettings
import app.skin.KeyLabel
import app.skin.KeyMetrics
import app.skin.KeySkin
import app.skin.SkinKey
import app.config2.SetupCopy
import app.tutorial.buttonTextSize
import app.tutorial.captionTextSize
import app.tutorial.headingTextSize
import app.tutorial.titleTextSize
import app.ui.KeyColors
import app.ui.lineHeightFor
import app.ui.settings.FeedbackToggle
import app.ui.settings.SettingSwitch
import app.ui3.ImeSetupStatus
import app.ui3.SetupContent
import app.ui3.SetupStepButton
import app.ui3.TrustDecision
import app.ui3.WebViewPool
import app.ui3.isValidUrl
import com.ggdfwl.imezmsrf.R
import feature.mine.ui.ContactField
import feature.mine.ui.DescriptionField
import feature.mine.ui.MineSupportSlots
import feature.mine.ui.ReportType
import feature.mine.ui.SupportCard
import feature.mine.ui.feedbackClickable

/**
 * Casts to generic types such as MutableState<String> are unchecked, so a state holding the wrong
 * element type passes the cast and fails later, where the value is used.
 */
@Suppress("UNCHECKED_CAST")
class ActionSource private constructor(
    @JvmField val kind: Int,
    @JvmField val subject: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val handler: Any?,
    @JvmField val callback: Any?,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * Builds the report form (kind 5). Arguments are reordered into slots: contactError goes to
     * subject, description to payload, contact to extra, reportType to handler and
     * showContactError to callback.
     */
    constructor(
        description: MutableState<*>,
        contactError: String?,
        contact: MutableState<*>,
        reportType: MutableState<*>,
        showContactError: MutableState<*>,
    ) : this(5, contactError, description, contact, reportType, showContactError)

    /**
     * Generic entry point with an explicit kind. Each argument lands in the slot of the same name.
     */
    constructor(subject: Any?, payload: Any?, extra: Any?, handler: Any?, callback: Any?, kind: Int) :
        this(kind, subject, payload, extra, handler, callback)

    /**
     * Same slot mapping as the constructor above. Only the parameter order and the declared type
     * of callback differ.
     */
    constructor(subject: Any?, payload: Any?, extra: Any?, callback: Function0<*>, handler: Any?, kind: Int) :
        this(kind, subject, payload, extra, handler, callback)

    /**
     * Same slot mapping again, with callback and handler typed as functions. Order and types are
     * all that tell these overloads apart at a call site.
     */
    constructor(subject: Any?, callback: Function0<*>, payload: Any?, extra: Any?, handler: Function<*>, kind: Int) :
        this(kind, subject, payload, extra, handler, callback)

    /**
     * Web content (kind 0). content goes to subject, document to payload, url to extra, host to
     * handler and onClose to callback.
     */
    constructor(content: String, host: WebViewHost, onClose: Function0<*>, document: String, url: String) :
        this(0, content, document, url, host, onClose)

    /**
     * Trusted page (kind 9). url goes to subject, decision to payload, pool to extra, host to
     * handler, and the error state to callback.
     */
    constructor(decision: TrustDecision, pool: WebViewPool, host: WebViewHost, url: String, error: MutableState<*>) :
        this(9, url, decision, pool, host, error)

    /**
     * receiver is the layout scope of the caller. changed must be a boxed Int and composer a
     * Composer, otherwise the casts throw.
     */
    override fun invoke(receiver: Any?, composer: Any?, changed: Any?) {
        // The composable body is compiled to (receiver, Composer, changed) and called with the caller's composer.
        (content as Function3<Any?, Composer, Int, Unit>).invoke(receiver, composer as Composer, changed as Int)
    }

    // Picks the screen body for [kind]; the receiver is the scope handed in by the caller.
    private val content: @Composable (Any?) -> Unit = { receiver ->
        when (kind) {
            // Kind 0 loads either inline HTML or a URL into a web view.
            0 -> (receiver as ColumnScope).WebContent()
            // Kind 1 is not given a scope. Its receiver is a one-argument function, passed on as
            // the dismiss wrapper for the back action.
            1 -> PhraseDetail(receiver as Function1<*, *>)
            2 -> (receiver as BoxScope).ThemeTabContent()
            3 -> (receiver as BoxScope).HoldToTalkSpaceBox()
            4 -> (receiver as ColumnScope).MemberAgreementContent()
            5 -> (receiver as ColumnScope).ReportForm()
            6 -> (receiver as ColumnScope).CustomerServiceContent()
            7 -> (receiver as ColumnScope).KeyboardFeedbackContent()
            // Kind 8 hands off to SetupContent. Note the order: payload comes before subject, and
            // callback before handler.
            8 -> (receiver as BoxWithConstraintsScope).SetupContent(payload as ServiceConfig, subject as SetupCopy, extra as ImeSetupStatus, callback as () -> Unit, handler as () -> Unit)
            else -> (receiver as ColumnScope).TrustedH5Content()
        }
    }

    /**
     * Description and contact inputs for a feedback or complaint report. The state holders are
     * owned by the caller and updated through StateUpdate.
     */
    @Composable
    private fun ColumnScope.ReportForm() {
        // A null contactError means there is no message to show, even when showContactError is
        // set.
        val contactError = subject as String?
        val feedbackDescription = payload as MutableState<String>
        // The contact text field's value. Writes go back to this same state.
        val contact = extra as MutableState<String>
        // The selected type switches both labels. FEEDBACK picks the feedback-description label,
        // and COMPLAINT marks contact as required instead of optional.
        val selectedType = handler as MutableState<ReportType>
        // The error text and the field's error styling appear only when this flag is true and
        // contactError is non-null. A caller can therefore compute the message early and reveal it
        // later, for example on submit.
        val showContactError = callback as MutableState<Boolean>
        // Outer column with 16dp between groups. The inner column spaces its label and field rows
        // 9dp apart.
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(space = 16.dp),
            horizontalAlignment = Alignment.Start,
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(space = 9.dp),
                    horizontalAlignment = Alignment.Start,
                    content = {
                        Text(
                            text = if (selectedType.value == ReportType.FEEDBACK) "反馈描述" else "投诉描述",
                            color = appColors().labelText,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 25.sp
                        )
                        DescriptionField(
                            feedbackDescription.value,
                            remember(feedbackDescription) { StateUpdate(feedbackDescription, 14) },
                            "${feedbackDescription.value.length}/200"
                        )
                        Text(
                            text = if (selectedType.value == ReportType.COMPLAINT) "联系方式（必填）" else "联系方式（选填）",
                            color = appColors().labelText,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 25.sp
                        )
                        val contactValue = contact.value
                        val contactInvalid = showContactError.value && contactError != null
                        val inputColor = Color(appColors().palette.inputText)
                        val onContactChange = remember(contact) { StateUpdate(contact, 15) }
                        ContactField(
                            contactValue,
                            onContactChange,
                            "请输入您的联系方式，便于回复",
                            isError = contactInvalid,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            fontSize = 16.sp,
                            textColor = inputColor,
                            textStyle = TextStyle(fontSize = 16.sp, lineHeight = 24.sp),
                            containerColor = Color.Transparent,
                            cornerRadius = 8.dp,
                            minHeight = 48.dp
                        )
                        if (showContactError.value && contactError != null) {
                            // Rendered only in the combined case above, in the theme's error
                            // colour under the contact field.
                            Text(
                                text = contactError,
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                )
            }
        )
    }

    /**
     * Customer-service page: a frequent-questions card, a centred contact button and the
     * service-hours caption.
     */
    @Composable
    private fun ColumnScope.CustomerServiceContent() {
        // Section heading. Its line height comes from the same size helper as the rest of the
        // page.
        Text(
            text = "常见问题",
            fontSize = headingTextSize,
            fontWeight = FontWeight.Medium,
            lineHeight = lineHeightFor(headingTextSize)
        )
        // SupportInfo supplies both the question list and contact.serviceHours below.
        val responseBody = subject as SupportInfo
        // The question list gets the response, the payload callback and two states (extra and
        // handler), and is wrapped as the card's content.
        SupportCard(
            rememberComposableLambda(
                821735913,
                true,
                SupportQuestionList(
                    responseBody,
                    payload as Function2<*, *, *>,
                    extra as MutableState<*>,
                    handler as MutableState<*>
                )
            ) as (@Composable () -> Unit)
        )
        // Fixed 24dp gap between the card and the contact button.
        Spacer(modifier = Modifier.height(height = 24.dp))
        // The button is capped at 300dp wide, at least 52dp tall and centred in the column. It is
        // clickable with medium feedback. Its StateAction is remembered without keys, so the first
        // callback state seen at this position is kept across recompositions.
        Row(
            modifier = roundedBackground(
                12.dp,
                Modifier
                    .widthIn(max = 300.dp)
                    .fillMaxWidth()
                    .heightIn(min = 52.dp)
                    .align(Alignment.CenterHorizontally),
                appColors().accent
            )
                .feedbackClickable(
                    FeedbackStrength.MEDIUM,
                    role = Role.Button,
                    onClick = remember { StateAction(callback as MutableState<*>, 21) }
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The button label comes from a shared slot, tinted with onAccent so it contrasts with
            // the accent background.
            ProvideTextStyle(
                LocalTextStyle.current.copy(color = appColors().onAccent, fontWeight = FontWeight.Medium),
                MineSupportSlots.contactButton
            )
        }
        // Blank hours, including whitespace-only text, show the "not configured" placeholder
        // instead of an empty caption.
        val serviceHours = responseBody.contact.serviceHours
        Text(
            if (serviceHours.isBlank()) "客服时间未配置" else serviceHours,
            Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = captionTextSize,
            textAlign = TextAlign.Center,
            lineHeight = lineHeightFor(captionTextSize)
        )
    }

    /**
     * Shows a pooled web view for a URL that has passed the trust check, or a message when it has
     * not.
     */
    @Composable
    private fun ColumnScope.TrustedH5Content() {
        // Reading .value subscribes this body to the error state. An error set after loading swaps
        // the web view for the message on the next recomposition.
        val error = (callback as MutableState<TrustedPageError?>).value
        val decision = payload as TrustDecision
        // The view is shown only for ALLOW with no error. Any other decision, or any error, falls
        // to the message branch.
        if (decision == TrustDecision.ALLOW && error == null) {
            val pool = extra as WebViewPool
            // Method references are remembered per pool, so AndroidView receives the same factory
            // and release instances across recompositions.
            val create = remember(pool) { pool::create }
            val release = remember(pool) { pool::release }
            val host = handler as WebViewHost
            val url = subject as String
            // When the view leaves composition it is passed to pool.release. The update lambda is
            // rebuilt only when host or url changes.
            AndroidView(
                factory = create,
                modifier = Modifier.fillMaxSize(),
                onRelease = release,
                update = remember(host, url) { WebViewUpdate(host, url, 2) }
            )
        } else {
            // The message is built from both the decision and the error, so it can explain a
            // blocked URL or a load failure.
            CenteredContent(
                content = rememberComposableLambda(
                    1089922998,
                    true,
                    TrustedPageMessage(14, decision, error)
                ) as (@Composable () -> Unit)
            )
        }
    }

    /**
     * Inline content takes priority over a URL. The URL path handles blank and malformed addresses
     * before creating a view.
     */
    @Composable
    private fun ColumnScope.WebContent() {
        val content = subject as String
        val host = handler as WebViewHost
        val onClose = callback as Function0<*>
        // The test is on subject, but the view built in this branch is given the document from
        // payload.
        if (!content.isBlank()) {
            val document = payload as String
            // The factory is keyed on host, onClose and document, so a change to any of them
            // builds a new view.
            val factory = remember(host, onClose, document) { WebViewFactory(host, onClose, document) }
            val update = remember(host, document) { WebViewUpdate(host, document, 0) }
            WebViewFrame(factory, Modifier.fillMaxSize(), update)
        } else {
            // URL fallback, used only when content is blank or whitespace.
            val url = extra as String
            if (url.isBlank()) {
                // An empty address shows a placeholder and never creates a web view.
                CenteredContent(content = SharedContentSlots.blankAddress)
            } else if (!isValidUrl(url)) {
                // A non-blank address that isValidUrl rejects gets its own placeholder.
                CenteredContent(content = SharedContentSlots.invalidAddress)
            } else {
                // This factory overload takes (host, url, onClose), unlike the document overload
                // above.
                val factory = remember(host, url, onClose) { WebViewFactory(host, url, onClose) }
                val update = remember(host, url) { WebViewUpdate(host, url, 1) }
                WebViewFrame(factory, Modifier.fillMaxSize(), update)
            }
        }
    }

    /**
     * Full-screen list of one phrase group. Each phrase is a card, and there is a back bar at the
     * top.
     */
    @Composable
    private fun PhraseDetail(dismissAfterExit: Function1<*, *>) {
        // The title falls back to an empty string when null.
        val group = subject as PhraseGroup
        val phrases = payload as List<Phrase>
        // Passed to each card together with the phrase-action callback.
        val clipboard = extra as ClipboardManager
        val onPhraseAction = handler as Function1<*, *>
        val onBack = callback as () -> Unit
        Column(
            Modifier
                .fillMaxSize()
                .background(pageBackground())
                .statusBarsPadding()
                .padding(vertical = 10.dp)
        ) {
            // The back action combines dismissAfterExit with onBack through DismissAction. It is
            // re-created only when either of them changes.
            DetailTopBar(
                group.title ?: "",
                remember(dismissAfterExit, onBack) { DismissAction(dismissAfterExit, onBack, 0) }
            )
            // The weighted outer column fills the space under the top bar and leaves room for the
            // bottom spacer.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp)
            ) {
                // Only this inner column scrolls. Its weight keeps the 22dp spacer visible under
                // the list.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                ) {
                    // An empty list shows a hint at least 240dp tall instead of cards and footer.
                    if (phrases.isEmpty()) {
                        EmptyHint(
                            "暂无可用的语录",
                            Modifier.fillMaxWidth().heightIn(min = 240.dp),
                            color = Color(appColors().palette.hintText)
                        )
                    } else {
                        // One card per phrase, 10dp apart, each at least 49dp tall, flat, with
                        // 10dp corners.
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            for (phrase in phrases) {
                                Card(
                                    modifier = Modifier.fillMaxWidth().heightIn(min = 49.dp),
                                    shape = RoundedCornerShape(10.dp),
                                    colors = CardDefaults.cardColors(containerColor = appColors().cardBackground),
                                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                                    content = rememberComposableLambda(
                                        46838320,
                                        true,
                                        PhraseCardContent(0, clipboard, phrase, onPhraseAction)
                                    ) as (@Composable ColumnScope.() -> Unit)
                                )
                            }
                        }
                        // The end-of-list footer appears only when there is at least one phrase.
                        Text(
                            text = "没有更多数据了",
                            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                            color = Color(appColors().palette.hintText),
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = lineHeightFor(14.sp)
                        )
                    }
                }
                // Fixed bottom gap outside the scroll area.
                Spacer(Modifier.height(22.dp))
            }
        }
    }

    /**
     * Optional header stacked above the theme grid, which takes all remaining height.
     */
    @Composable
    private fun BoxScope.ThemeTabContent() {
        Column(
            Modifier
                .fillMaxSize(),
        ) {
            // A null header is skipped, and the grid moves up to the top.
            val header = subject as (@Composable () -> Unit)?
            if (header != null) {
                header()
            }
            // Reading intValue here makes the tab recompose when the selected index changes. The
            // extra slot is the select callback and callback is the no-argument action.
            ThemeGrid(
                payload as ThemeTabState,
                (handler as MutableIntState).intValue,
                extra as (Int) -> Unit,
                callback as () -> Unit,
                Modifier.weight(1f)
            )
        }
    }

    /**
     * Draws the space key face for hold-to-talk, centred in its box.
     */
    @Composable
    private fun BoxScope.HoldToTalkSpaceBox() {
        Box(
            contentAlignment = Alignment.Center
        ) {
            // The skin resources supply the space-key image, font family, label style and size
            // rule.
            val resources = subject as KeyboardSkinResources
            val image = resources.keyImages[SkinKey.SPACE]
            val skin = extra as KeySkin?
            val labelColor = skin?.textColor?.let { parseColor(it) } ?: (handler as KeyColors).labelColor
            // Both fallback sizes are 14sp, so metrics the rule cannot size render the label at
            // 14sp.
            val fontSize = resources.fontSizeFor(callback as KeyMetrics, 14.sp, 14.sp)
            KeyFace(
                image,
                payload as KeyLabel,
                labelColor,
                resources.fontFamily,
                resources.labelStyle,
                fontSize,
                Modifier.fillMaxSize()
            )
        }
    }

    /**
     * Agreement dialog body: title, close button, clickable agreement text, an agree button and a
     * cancel action.
     */
    @Composable
    private fun ColumnScope.MemberAgreementContent() {
        // Every button routes through DismissAction with this dismiss function and a different
        // code.
        val dismiss = subject as Function1<*, *>
        val onCancel = payload as () -> Unit
        val agreement = extra as AnnotatedString
        val onOpenAgreement = handler as () -> Unit
        val onAgree = callback as () -> Unit
        // The title and agreement text scroll inside a weighted column, so the agree and cancel
        // buttons stay pinned below it.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(state = rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(space = 12.dp),
            horizontalAlignment = Alignment.Start,
            content = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Text(
                            text = "请阅读并同意协议",
                            modifier = Modifier.weight(1f),
                            color = appColors().dialogTitle,
                            fontSize = titleTextSize,
                            fontWeight = FontWeight.Bold,
                            lineHeight = lineHeightFor(titleTextSize)
                        )
                        DialogCloseButton(
                            R.drawable.member_dialog_close,
                            "关闭",
                            remember(dismiss, onCancel) { DismissAction(dismiss, onCancel, 1) }
                        )
                    }
                )
                ClickableText(
                    text = agreement,
                    style = TextStyle(
                        color = appColors().bodyText,
                        fontSize = headingTextSize,
                        lineHeight = lineHeightFor(headingTextSize)
                    ),
                    onClick = remember(agreement, onOpenAgreement) {
                        // Taps on the agreement text go through CapturedCallback with the text
                        // itself, so the handler can use where in the text the tap landed.
                        CapturedCallback(18, agreement, onOpenAgreement)
                    }
                )
            }
        )
        // Agree closes the dialog by pairing dismiss with onAgree.
        DialogConfirmButton(
            "同意并进入",
            remember(dismiss, onAgree) { DismissAction(dismiss, onAgree, 2) }
        )
        // Pressed state from this source shrinks the cancel area to 98% while held. indication is
        // null, so there is no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        val pressed by interactionSource.collectIsPressedAsState()
        // Cancel reuses onCancel, the same callback as the close button, but under DismissAction
        // code 3 rather than 1.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .scale(if (pressed) 0.98f else 1f)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = rememberFeedbackClick(
                        FeedbackStrength.LIGHT,
                        onClick = remember(dismiss, onCancel) { DismissAction(dismiss, onCancel, 3) }
                    )
                )
        ) {
            // Text-only cancel label with padding inside a full-width area at least 48dp tall.
            Text(
                text = "取消",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = appColors().cancelText,
                fontSize = buttonTextSize,
                textAlign = TextAlign.Center,
                lineHeight = lineHeightFor(buttonTextSize)
            )
        }
    }

    /**
     * Three switches for tap vibration, tap sound and tap effect, each 41dp tall.
     */
    @Composable
    private fun ColumnScope.KeyboardFeedbackContent() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                val settings = subject as KeyboardSettings
                val vibrationState = payload as MutableState<*>
                val onSettingChange = extra as Function2<*, *, *>
                SettingSwitch(
                    "点击震动",
                    settings.vibrationLevel > 0,
                    remember(settings, vibrationState, onSettingChange) {
                        // The switch is on when vibrationLevel is above zero. The toggle also
                        // updates vibrationState through onSettingChange.
                        FeedbackToggle(settings, onSettingChange, vibrationState, 0)
                    },
                    height = 41.dp
                )
                val soundState = handler as MutableState<*>
                SettingSwitch(
                    "点击音效",
                    settings.soundLevel > 0,
                    remember(settings, soundState, onSettingChange) {
                        // Same pattern for sound: on when soundLevel is above zero, writing
                        // through soundState.
                        FeedbackToggle(settings, onSettingChange, soundState, 1)
                    },
                    height = 41.dp
                )
                val onEffectChange = callback as Function2<*, *, *>
                SettingSwitch(
                    "点击特效",
                    settings.clickEffect,
                    remember(onEffectChange, settings) { CapturedCallback(23, onEffectChange, settings) },
                    height = 41.dp
                )
            },
            modifier = Modifier
        )
    }
}
