/*
 * Draws one of several Compose bodies chosen by kind, using the three captured values first,
 * second and third as that body's inputs. The class implements Function3 so it can be passed
 * wherever a one-parameter composable lambda is expected. On each call, invoke builds the body for
 * kind and runs it with the receiver, composer and change flags it was given. Each branch casts
 * the captured values to the types it needs, so the values given at construction must match kind
 * or the cast fails. Kinds 0 to 6 have their own bodies, and any other value uses the bottom sheet
 * body.
 */
package app.home.state

import accent.accentColor
import android.content.ClipboardManager
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import callbacks.ItemAction
import callbacks.ItemContent
import com.ggdfwl.imezmsrf.R
import common.AppSection
import common.BoundCallback
import common.HapticLevel
import common.PhotoSourceContent
import common.SelectTabAction
import dialogs.MemberDialogFrame
import dialogs.MemberDialogModel
import feature.ToolbarFeature
import haptics.rememberHapticClick
import model.EmojiItem
import model.Phrase
import model.SettingsEntry
import modifiers.clipRounded
import modifiers.roundedBackground
import modifiers.screenFraction
import palette.BrandPalette
import settings.SettingsGroup
import settings.SettingsLink
import settings.SymbolTabContent
import settings.sidebarSymbolTabs
import symbols.SymbolPanelState
import theme.appColors
import toolbar.ToolbarState
import toolbar.ToolbarTab
import typography.lineHeightFor
import widgets.AiReplyActions
import app.keyboard.ui.AiReplyState
import widgets.AnimationSpecs
import widgets.EmojiKeyHandler
import widgets.KeyChip
import widgets.PrimaryButton
import widgets.RenewalAgreementContent
import widgets.SectionContent
import widgets.ToolbarButton
import widgets.ToolbarStyle
import widgets.toolbarIcon

/**
 * Composable slot content shared by several screens; [kind] selects which content is drawn
 * from the three captured values.
 */
class ScreenContentLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * The suppression is needed because several branches cast Any? to generic function types,
     * which cannot be checked at runtime. A mismatched captured value of such a type fails only
     * when it is called, while plain class casts fail at once with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, composer: Any?, changed: Any?) {
        // Only the branch for kind runs, so casts for the other kinds never happen. Any kind
        // outside 0 to 6, such as 7 or -1, falls through to the else branch.
        val content: @Composable (Any?) -> Unit = when (kind) {
            // Kind 0 draws one phrase row. first is the clipboard, second is the phrase and third
            // is the play callback.
            0 -> { _ ->
                val clipboard = first as ClipboardManager
                val phrase = second as Phrase
                val onPlay = third as Function1<*, *>
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The action is keyed on clipboard and phrase, so it is built again only when
                    // one of them changes. The constant 1 is passed as it stands.
                    val copyAction = remember(clipboard, phrase) { PhraseClipboardAction(clipboard, phrase, 1) }
                    // weight(1f) gives the text box all the width left after the fixed 48dp play
                    // box, so a long phrase cannot push the play button out of the row.
                    Box(
                        modifier = clickableWithLabel(Modifier.weight(1f), "\u590d\u5236\u5e38\u7528\u8bed", copyAction)
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            phrase.text,
                            color = appColors().textPrimary(),
                            fontSize = 18.sp,
                            lineHeight = lineHeightFor(18.sp)
                        )
                    }
                    // The play action is keyed on the callback and the phrase, in the same way as
                    // the copy action above.
                    val playAction = remember(onPlay, phrase) { PhraseCallbackAction(onPlay, phrase, 1) }
                    Box(
                        modifier = clickableWithLabel(Modifier.size(48.dp), "\u64ad\u653e\u5e38\u7528\u8bed", playAction),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Image(
                            painterResource(R.drawable.phrase_design_sound),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                }
            }

            // Kind 1 draws the AI reply toolbar button, with first as the toolbar state, second as
            // its style and third as the select callback.
            1 -> { _ ->
                val tab = ToolbarTab.AiReply
                // The icon depends on whether the state's selected tab equals AiReply, so its
                // highlight follows the toolbar state.
                val icon = toolbarIcon(tab, (first as ToolbarState).selectedTab == tab)
                val onSelect = third as Function1<*, *>
                // The callback is remembered on onSelect, so the same wrapper is kept across
                // recompositions until the callback changes.
                val onClick = remember(onSelect) { BoundCallback(onSelect, 4) }
                ToolbarButton(
                    icon,
                    ToolbarFeature.AI_REPLY,
                    second as ToolbarStyle,
                    "\u4eba\u8bbe\u56de\u590d",
                    null,
                    onClick = onClick
                )
            }

            // Kind 2 draws one KeyChip per emoji in list order, and an empty list draws nothing.
            2 -> { _ ->
                for (item in first as List<EmojiItem>) {
                    // A chip is selected when the string in second equals its value. A null second
                    // matches no item whose value is non-null.
                    val selected = (second as String?) == item.value
                    // The click action is remembered per item and binds the handler from third
                    // with the constant 19.
                    val onClick = remember(item) { ItemAction(19, third as EmojiKeyHandler, item) }
                    KeyChip(
                        selected,
                        false,
                        HapticLevel.LIGHT,
                        onClick,
                        rememberComposableLambda(-246063295, true, ItemContent(item, 4))
                    )
                }
            }

            3 -> { _ ->
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Kind 3 shows the message in first above a control that depends on the reply
                    // state in second.
                    Text(first as String, fontSize = 15.sp, textAlign = TextAlign.Center)
                    val state = second as AiReplyState
                    // With no options the body offers a reload button, which stays disabled while
                    // state.isLoading is true. Once options exist, a fixed hint text replaces the
                    // button.
                    if (state.options.isEmpty()) {
                        PrimaryButton(
                            "\u91cd\u65b0\u52a0\u8f7d",
                            enabled = !state.isLoading,
                            onClick = (third as AiReplyActions).onReload
                        )
                    } else {
                        Text(
                            "\u8bf7\u70b9\u51fb\u8bed\u6c14\u9009\u9879\u91cd\u8bd5",
                            fontSize = 15.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // Kinds 4 and 7+ use the receiver as a dismiss callback, while the other kinds ignore
            // it.
            4 -> { dismissAfterExit ->
                val onDismiss = dismissAfterExit as Function1<*, *>
                val primaryAction = second as Function0<*>
                val secondaryAction = third as Function0<*>
                val dialog = first as MemberDialogModel
                // The dialog frame's content is a remembered composable that passes the dialog
                // model, the dismiss callback and both actions to RenewalAgreementContent.
                MemberDialogFrame(
                    rememberComposableLambda(
                        193241548,
                        true,
                        RenewalAgreementContent(dialog, onDismiss, primaryAction, secondaryAction)
                    )
                )
            }

            // Kind 5 expects first to be an ArrayList, and the cast fails for other list types.
            5 -> { _ ->
                val groups = first as ArrayList<*>
                // The caller's group is drawn only when it has entries, so an empty list leaves
                // out that card.
                if (groups.isNotEmpty()) {
                    SettingsGroup(groups)
                }
                // The second group always has the same two fixed entries, which use second and
                // third as their click callbacks.
                val links = listOf(
                    SettingsLink(
                        SettingsEntry("personal_info", "\u4e2a\u4eba\u4fe1\u606f", "\u8d26\u53f7\u8d44\u6599\u4e0e\u9690\u79c1"),
                        second as Function0<*>
                    ),
                    SettingsLink(
                        SettingsEntry("subscription", "\u7ba1\u7406\u81ea\u52a8\u8ba2\u9605", "\u67e5\u770b\u8ba2\u9605\u72b6\u6001"),
                        third as Function0<*>
                    )
                )
                SettingsGroup(links)
            }

            // Kind 6 draws the symbol panel section, a tab row and the content of the chosen tab.
            6 -> { _ ->
                val symbols = first as SymbolPanelState
                val symbolContent = second as Function3<*, *, *, *>
                AppSection(
                    content = rememberComposableLambda(-1344977263, true, SectionContent(9, symbols, symbolContent))
                )
                val tabBackground = appColors().cardBackground()
                // The state in third holds the selected tab index. The tab row and AnimatedContent
                // both read it, so a write from a tab click recomposes both.
                val selectedTab = third as MutableIntState
                Row(
                    modifier = roundedBackground(10.dp, Modifier.fillMaxWidth(), tabBackground)
                        .padding(4.dp)
                        .selectableGroup()
                ) {
                    // Tab i is selected when intValue equals i, so a value outside the list's
                    // indices selects no tab.
                    sidebarSymbolTabs.forEachIndexed { index, label ->
                        val selected = selectedTab.intValue == index
                        // weight(1f) splits the row equally among the tabs, each at least 48dp
                        // high and clipped to rounded corners.
                        val tabModifier = clipRounded(Modifier.weight(1f).heightIn(min = 48.dp), 8)
                        val background = if (selected) accentColor() else Color.Transparent
                        val onSelect = remember(index) { SelectTabAction(selectedTab, index) }
                        // The background comes before selectable so the fill sits under the click
                        // area. The padding comes after it, so the 10dp vertical padding is also
                        // clickable.
                        val tabClickModifier = tabModifier
                            .background(background)
                            .selectable(
                                selected = selected,
                                role = Role.Tab,
                                onClick = rememberHapticClick(HapticLevel.LIGHT, onClick = onSelect)
                            )
                            .padding(vertical = 10.dp)
                        val textColor = if (selected) {
                            // The selected text color needs the palette to be a BrandPalette, and
                            // the cast fails for any other palette.
                            Color((appColors().palette as BrandPalette).onBrandPrimary)
                        } else {
                            appColors().textSecondary()
                        }
                        Text(
                            label,
                            modifier = tabClickModifier,
                            color = textColor,
                            fontSize = 18.sp,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = lineHeightFor(18.sp)
                        )
                    }
                }
                // The content animates whenever intValue changes, using the transition built by
                // AnimationSpecs(16). SymbolTabContent receives the target index to decide what to
                // draw.
                AnimatedContent(
                    targetState = selectedTab.intValue,
                    transitionSpec = remember { AnimationSpecs(16) } as AnimatedContentTransitionScope<Int>.() -> ContentTransform,
                    label = "sidebarSymbolTab",
                    content = rememberComposableLambda(941946208, true, SymbolTabContent(0, symbols, symbolContent))
                        as @Composable AnimatedContentScope.(Int) -> Unit
                )
            }

            else -> { dismissAfterExit ->
                val onDismiss = dismissAfterExit as Function1<*, *>
                // The sheet fills the width up to 600dp, and its height is capped by
                // screenFraction of the current screen height with 0.9f.
                val modifier = Modifier
                    .widthIn(max = 600.dp)
                    .fillMaxWidth()
                    .heightIn(max = screenFraction(LocalConfiguration.current.screenHeightDp, 0.9f))
                // Only the top corners are rounded.
                val shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                val secondAction = second as Function0<*>
                val thirdAction = third as Function0<*>
                val firstAction = first as Function0<*>
                // The surface content gets the dismiss callback and the three actions in the order
                // first, second, third.
                Surface(
                    modifier = modifier,
                    shape = shape,
                    color = appColors().sheetBackground(),
                    content = rememberComposableLambda(
                        30050263,
                        true,
                        PhotoSourceContent(onDismiss, firstAction, secondAction, thirdAction)
                    ) as @Composable () -> Unit
                )
            }
        }
        // A composable lambda compiles to a function that also takes the composer and the change flags.
        (content as Function3<Any?, Composer, Int, Unit>)(receiver, composer as Composer, changed as Int)
    }
}
