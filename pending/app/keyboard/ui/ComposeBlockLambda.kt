/*
 * Packs several Compose UI blocks and one selection callback into a single three-argument function
 * object, and an integer kind chooses which one runs. Each constructor fixes a kind and stores its
 * arguments in the five generic fields. invoke then casts those fields back to the types its
 * branch expects, so what a field holds depends on the kind. Kinds 0 to 4 take the second argument
 * as the Composer and emit content through runComposable: a dialect picker dialog, a run of key
 * buttons, a confirmation surface, an agreement page and a list of FAQ rows. Any other kind
 * renders nothing and routes a voice selection either to a member purchase action or to a
 * callback.
 */
package app.keyboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.ads.AppAdUiState
import app.config2.CustomerServiceConfig
import app.dialog.DialogAction
import app.dispatch.DeferredAction
import app.dispatch.SelectableListContent
import app.enums.AppColors
import app.haptics.rememberInteractionHapticClick
import app.ime.util.ImeMath
import app.member.HeaderModel
import app.member.agreementBody
import app.member.confirmationButton
import app.member.confirmationSurface
import app.member.dialogIconButton
import app.settings.backup.UserSettings
import app.ui.CandidateVisuals
import app.ui.TextStyles
import app.ui.modifier.hapticClickable
import app.ui.shape.roundedBackground
import app.ui.shape.roundedClip
import app.ui2.ButtonEmphasis
import app.ui2.ScreenLambda
import app.ui2.illustratedEmptyState
import app.ui3.ConditionUtils
import app.ui3.OpenMemberPurchaseAction
import app.ui3.UrlUtils

// Several dialog, list and callback lambdas share this class; [kind] picks the one that [invoke] runs.
class ComposeBlockLambda private constructor(
    val kind: Int,
    val data: Any?,
    val primaryCallback: Any?,
    val tertiaryCallback: Any?,
    val secondaryCallback: Any?,
) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Takes the kind last and both callbacks as Function, then passes everything to the primary
     * constructor in its own order. This is the only constructor that lets the caller choose the
     * kind, so kind 0 and every kind that reaches the else branch of invoke are built here.
     */
    constructor(
        data: Any?,
        tertiaryCallback: Any?,
        primaryCallback: Function<*>,
        secondaryCallback: Function<*>,
        kind: Int,
    ) : this(
        kind,
        data,
        primaryCallback,
        tertiaryCallback,
        secondaryCallback,
    )

    /**
     * Fixes kind 1. The items go to data, onItemClick to primaryCallback, the CandidateVisuals to
     * tertiaryCallback and the KeyboardSkin to secondaryCallback, matching the casts in the kind 1
     * branch.
     */
    constructor(
        items: List<String>,
        paint: CandidateVisuals,
        visuals: KeyboardSkin,
        onItemClick: (String) -> Unit,
    ) : this(
        1,
        items,
        onItemClick,
        paint,
        visuals,
    )

    /**
     * Fixes kind 2. onAgree goes to data, the title to primaryCallback, onDecline to
     * tertiaryCallback and onContinue to secondaryCallback, so primaryCallback holds text rather
     * than a callback here.
     */
    constructor(
        onContinue: () -> Unit,
        onAgree: () -> Unit,
        onDecline: () -> Unit,
        title: AnnotatedString,
    ) : this(
        2,
        onAgree,
        title,
        onDecline,
        onContinue,
    )

    /**
     * Fixes kind 3. The document goes to data, dismissAfterExit to primaryCallback, onDismiss to
     * tertiaryCallback and onAgree to secondaryCallback.
     */
    constructor(
        document: HeaderModel,
        dismissAfterExit: (() -> Unit) -> Unit,
        onAgree: () -> Unit,
        onDismiss: () -> Unit,
    ) : this(
        3,
        document,
        dismissAfterExit,
        onDismiss,
        onAgree,
    )

    /**
     * Fixes kind 4. The config goes to data and onUrlClick to primaryCallback. The state named
     * onDismiss goes to tertiaryCallback and verificationSession to secondaryCallback, and both
     * states are only passed on to DeferredAction.
     */
    constructor(
        config: CustomerServiceConfig,
        onUrlClick: (String, String) -> Unit,
        onDismiss: MutableState<Boolean>,
        verificationSession: MutableState<Boolean>,
    ) : this(
        4,
        config,
        onUrlClick,
        onDismiss,
        verificationSession,
    )

    /**
     * Each branch casts the stored fields back to the types its constructor stored, and a field of
     * another type throws ClassCastException at the cast. Generic casts such as List<String> or
     * MutableState<String> check only the raw class, so a wrong element type fails later, where an
     * element is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Kinds 0 to 4 are composable bodies: p2 must be the Composer, p1 is a layout scope or a
        // callback depending on the kind, and p3 is ignored. Any other kind is an ordinary
        // callback that reads all three arguments.
        when (kind) {
            0 -> runComposable(p2 as Composer) {
                val scope = p1 as BoxWithConstraintsScope
                val options = data as List<String>
                val onConfirm = primaryCallback as (String) -> Unit
                val state = tertiaryCallback as MutableState<String>
                val onDismissRequest = secondaryCallback as () -> Unit
                // Height is the available height less 24dp, floored at 0 and capped at 550dp. For
                // example, a maxHeight of 800dp gives 550dp, 500dp gives 476dp, and 10dp gives
                // 0dp.
                val height = minOf(550.dp, (scope.maxHeight - 24.dp).coerceAtLeast(0.dp))
                // Width is the smaller of 311dp and maxWidth less 24dp, so a 360dp-wide space
                // gives 311dp and a 300dp one gives 276dp. The padding is applied after the
                // background, so it insets the content inside the colored area.
                Column(
                    modifier = roundedBackground(
                        20,
                        Modifier
                            .width(minOf(311.dp, scope.maxWidth - 24.dp))
                            .height(height),
                        ImeMath.currentColors().dialogBackground(),
                    ).padding(horizontal = 15.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "方言选择",
                        modifier = Modifier.fillMaxWidth(),
                        color = ImeMath.currentColors().titleColor(),
                        fontSize = 26.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        lineHeight = TextStyles.lineHeight(26.sp, 1.3846154f),
                    )
                    Spacer(Modifier.height(4.dp))
                    // weight(1f) gives the list whatever height is left after the title, both
                    // spacers and the confirm button. The list scrolls inside that space while the
                    // button stays visible.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        content = remember(options, state) {
                            // The content object is remembered with the options and the state as
                            // keys, so it is rebuilt only when the list or the state instance
                            // changes. The 12 is passed through unchanged.
                            SelectableListContent(12, options, state)
                        },
                    )
                    Spacer(Modifier.height(16.dp))
                    Box(
                        modifier = roundedClip(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = 58.dp),
                            12,
                        )
                            .background(ImeMath.currentColors().confirmBackground())
                            .hapticPressable(
                                emphasis = ButtonEmphasis.LIGHT,
                                onClick = remember(onConfirm, state, onDismissRequest) {
                                    // The confirm action is remembered with all three values it
                                    // wraps as keys, so a new action is made only when one of them
                                    // changes.
                                    ConfirmClickAction(onConfirm, onDismissRequest, state)
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "确认",
                            modifier = Modifier.padding(vertical = 10.dp),
                            color = ImeMath.currentColors().confirmTextColor(),
                            fontSize = 24.sp,
                            lineHeight = TextStyles.lineHeight(18.sp, 1.4f),
                        )
                    }
                }
            }

            1 -> runComposable(p2 as Composer) {
                val items = data as List<String>
                val onItemClick = primaryCallback as (String) -> Unit
                // Emits one KeyButton per string in list order, and an empty list emits nothing.
                // Each click lambda is remembered with onItemClick and the text as keys, so
                // recomposition reuses the same lambda unless either changes.
                items.forEach { text ->
                    val onClick = remember(onItemClick, text) {
                        { onItemClick(text) }
                    }
                    KeyButton(
                        text,
                        null,
                        tertiaryCallback as CandidateVisuals,
                        secondaryCallback as KeyboardSkin,
                        false,
                        null,
                        onClick,
                    )
                }
            }

            2 -> runComposable(p2 as Composer) {
                // In this kind p1 carries a function that takes a function, rather than a layout
                // scope. Both DialogAction and ScreenLambda receive it.
                val dismissAfterExit = p1 as (() -> Unit) -> Unit
                val onContinue = secondaryCallback as () -> Unit
                val onClick = remember(onContinue, dismissAfterExit) {
                    DialogAction(dismissAfterExit, onContinue, 4)
                }
                // Wraps the remembered DialogAction in a medium-emphasis haptic click, and that
                // click is what ScreenLambda gets.
                val hapticClick = rememberInteractionHapticClick(
                    emphasis = ButtonEmphasis.MEDIUM,
                    onClick = onClick,
                )
                val title = primaryCallback as AnnotatedString
                val onAgree = data as () -> Unit
                val onDecline = tertiaryCallback as () -> Unit
                confirmationSurface {
                    // ScreenLambda is invoked directly with the surface's receiver, the current
                    // composer and 0, instead of being called as composable content.
                    ScreenLambda(dismissAfterExit, onAgree, onDecline, title, hapticClick, 4)
                        .invoke(this, currentComposer, 0)
                }
            }

            3 -> runComposable(p2 as Composer) {
                // In this kind p1 must be the ColumnScope of the enclosing column, which the
                // agreement body needs for weight.
                val scope = p1 as ColumnScope
                val dismissAfterExit = primaryCallback as (() -> Unit) -> Unit
                val onDismiss = tertiaryCallback as () -> Unit
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The back and close buttons both wrap onDismiss with dismissAfterExit. They
                    // differ only in the code passed to DialogAction, 5 here and 6 below.
                    dialogIconButton(
                        iconRes = R.drawable.member_dialog_back,
                        contentDescription = "返回",
                        onClick = remember(dismissAfterExit, onDismiss) {
                            DialogAction(dismissAfterExit, onDismiss, 5)
                        },
                    )
                    dialogIconButton(
                        iconRes = R.drawable.member_dialog_close,
                        contentDescription = "关闭",
                        onClick = remember(dismissAfterExit, onDismiss) {
                            DialogAction(dismissAfterExit, onDismiss, 6)
                        },
                    )
                }
                agreementBody(
                    agreement = data as HeaderModel,
                    modifier = with(scope) {
                        // weight is defined only inside ColumnScope, so the modifier is built with
                        // the scope passed as p1. The body then fills the height left between the
                        // header row and the confirmation button.
                        Modifier
                            .fillMaxWidth()
                            .weight(1f)
                    }.background(Color((ImeMath.currentColors().palette as AppColors).agreementBackground)),
                )
                val onAgree = secondaryCallback as () -> Unit
                confirmationButton(
                    text = "同意并继续",
                    onClick = remember(dismissAfterExit, onAgree) {
                        // Agreeing goes through DialogAction with code 7, pairing onAgree with
                        // dismissAfterExit.
                        DialogAction(dismissAfterExit, onAgree, 7)
                    },
                )
            }

            4 -> runComposable(p2 as Composer) {
                val config = data as CustomerServiceConfig
                // With no FAQs, a single empty-state placeholder at least 180dp tall replaces the
                // list.
                if (config.faqs.isEmpty()) {
                    illustratedEmptyState(
                        text = "暂无常见问题",
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 180.dp),
                    )
                } else {
                    config.faqs.forEachIndexed { index, faq ->
                        val onUrlClick = primaryCallback as (String, String) -> Unit
                        // The action is keyed only by onUrlClick and the FAQ. The two state
                        // objects are read when the action is first created and are not keys, so a
                        // new state instance alone does not rebuild the action.
                        val onClick = remember(onUrlClick, faq) {
                            DeferredAction(
                                faq,
                                onUrlClick,
                                tertiaryCallback as MutableState<*>,
                                secondaryCallback as MutableState<*>,
                                11,
                            )
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .hapticClickable(ButtonEmphasis.MEDIUM, onClick = onClick)
                                .heightIn(min = 52.dp)
                                .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.AutoMirrored.Rounded.VolumeUp,
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(end = 10.dp)
                                    .size(18.dp),
                                tint = Color((ImeMath.currentColors().palette as AppColors).iconTint),
                            )
                            Text(
                                faq.title,
                                modifier = Modifier.weight(1f),
                            )
                            val url = faq.url
                            // The label depends on the URL: an empty or whitespace-only URL gets
                            // the first label, a URL that UrlUtils accepts gets the second, and
                            // anything else gets the third.
                            val statusText = when {
                                url.isBlank() -> "未配置"
                                UrlUtils.isTrustedUrl(url) -> "查看"
                                else -> "不受信任"
                            }
                            Text(
                                statusText,
                                color = Color((ImeMath.currentColors().palette as AppColors).secondaryText),
                                fontSize = 14.sp,
                                lineHeight = TextStyles.lineHeight(14.sp),
                            )
                            Icon(
                                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                                contentDescription = null,
                                tint = Color((ImeMath.currentColors().palette as AppColors).secondaryText),
                            )
                        }
                        // Dividers go only between rows. With three FAQs, lastIndex is 2, so
                        // dividers follow indices 0 and 1 and the last row has none.
                        if (index < config.faqs.lastIndex) {
                            HorizontalDivider(color = Color((ImeMath.currentColors().palette as AppColors).divider))
                        }
                    }
                }
            }

            else -> {
                // Outside composition, the three arguments are the selected flag, a position and a
                // voice id, and each cast throws if the caller passes other types.
                val selected = p1 as Boolean
                val position = p2 as Int
                val voiceId = p3 as String
                val adUiState = data as AppAdUiState
                val userSettings = tertiaryCallback as UserSettings
                // When a member purchase is needed, only the purchase action runs and the
                // selection callback is skipped. Otherwise the three arguments are forwarded to
                // the callback unchanged.
                if (ConditionUtils.needsMemberPurchase(adUiState.membership, userSettings.voiceConfig, selected)) {
                    (primaryCallback as OpenMemberPurchaseAction).invoke()
                } else {
                    (secondaryCallback as (Boolean, Int, String) -> Unit)(selected, position, voiceId)
                }
            }
        }
    }

    // Runs composable content with the composer that the Compose runtime hands to this lambda.
    @Suppress("UNCHECKED_CAST")
    private fun runComposable(composer: Composer, content: @Composable () -> Unit) {
        (content as (Composer, Int) -> Unit).invoke(composer, 0)
    }
}
