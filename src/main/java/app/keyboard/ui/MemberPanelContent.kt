/*
 * Draws the membership purchase panel inside a BoxWithConstraints and scales spacing, padding and
 * font sizes to the room it is given. Its content comes from loadState (plans, benefits, loading
 * flag and error) and from the single selectedPlan. freeClaimed is shared state that both option
 * cards write; it decides which card shows as selected and which label the main button carries.
 * The close action passes Chat to onDismiss and the main button passes onPurchase, so the caller
 * tells the two apart by the argument.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config2.MemberPlan
import app.dispatch.Chat
import app.dispatch.ChoiceAction

class MemberPanelContent(
    private val subtitle: String?,
    private val loadState: KeyboardMemberState,
    private val selectedPlan: MemberPlan?,
    private val onPurchase: ChoiceAction?,
    private val onDismiss: (Any?) -> Unit,
    private val onRetry: () -> Unit,
    private val freeClaimed: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // There are two height tiers. Below 300dp both flags are true, and from 300dp up to 400dp
        // only isShortPanel is. Each when must test isVeryShortPanel first, because any height
        // under 300dp also satisfies isShortPanel. For example, a 350dp panel gets 6dp spacing, an
        // 18sp title and a 22sp line height.
        val isShortPanel = scope.maxHeight < 400.dp
        val isVeryShortPanel = scope.maxHeight < 300.dp
        val verticalSpacing = when {
            isVeryShortPanel -> 4.dp
            isShortPanel -> 6.dp
            else -> 12.dp
        }
        // The width tier is independent of height. Panels narrower than 360dp get 12dp side
        // padding, and every padded row below uses this value.
        val horizontalPadding = if (scope.maxWidth < 360.dp) 12.dp else 16.dp
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = verticalSpacing),
            verticalArrangement = Arrangement.spacedBy(verticalSpacing),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = horizontalPadding),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "成为会员，解锁全部功能",
                        fontSize = when {
                            isVeryShortPanel -> 16.sp
                            isShortPanel -> 18.sp
                            else -> 20.sp
                        },
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = when {
                            isVeryShortPanel -> 20.sp
                            isShortPanel -> 22.sp
                            else -> 24.sp
                        },
                    )
                    // On very short panels the subtitle moves into the header column beside the
                    // close action, which saves a row. The centred subtitle further down is then
                    // skipped, so the subtitle appears at most once.
                    if (isVeryShortPanel && subtitle != null) {
                        Text(
                            text = subtitle,
                            color = Color.Black.copy(alpha = 0.6f),
                            fontSize = 14.sp,
                        )
                    }
                }
                // remember keyed on onDismiss keeps the same click lambda across recompositions
                // until onDismiss itself changes.
                ReplyAction(
                    text = "关闭",
                    onClick = remember(onDismiss) { { onDismiss(Chat) } },
                )
            }
            if (!isVeryShortPanel && subtitle != null) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(horizontal = horizontalPadding),
                    color = Color.Black.copy(alpha = 0.6f),
                    fontSize = if (isShortPanel) 14.sp else 16.sp,
                    lineHeight = if (isShortPanel) 20.sp else 24.sp,
                    textAlign = TextAlign.Center,
                )
            }
            // The loading text shows only while no plans are loaded yet. A reload that runs with
            // plans already present keeps showing those plans instead.
            if (loadState.loading && loadState.plans.isEmpty()) {
                Text(text = "正在加载套餐…", fontSize = 16.sp)
            }
            // Any error gets its own row with a retry action, even when plans are already shown.
            // onRetry is passed through unchanged.
            loadState.error?.let { error ->
                Row(
                    modifier = Modifier.padding(horizontal = horizontalPadding),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = error, modifier = Modifier.weight(1f), fontSize = 14.sp)
                    ReplyAction(
                        text = "重试",
                        onClick = onRetry,
                    )
                }
            }
            // weight(1f) gives this row all the height left after the fixed rows. selectableGroup
            // marks the option cards as one group of choices for accessibility.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = horizontalPadding)
                    .selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The paid card appears only when selectedPlan is non-null; otherwise the free
                // card fills the row alone. If originalPrice is blank, the plan description is
                // shown in its place without a strikethrough. A non-blank originalPrice is shown
                // struck through.
                selectedPlan?.let { plan ->
                    val originalPrice = plan.originalPrice
                    KeyboardMemberOption(
                        title = plan.title,
                        price = plan.price,
                        originalPrice = if (originalPrice.isBlank()) plan.description else originalPrice,
                        selected = !freeClaimed.value,
                        large = isShortPanel,
                        inlineTitle = isVeryShortPanel,
                        modifier = Modifier.weight(1f),
                        strikeOriginal = !originalPrice.isBlank(),
                        onClick = { freeClaimed.value = false },
                    )
                }
                // The free card is always shown. Tapping it sets freeClaimed to true, which
                // deselects the paid card, because that card's selected value is the negation of
                // freeClaimed.
                KeyboardMemberOption(
                    title = "免费会员",
                    price = "¥0",
                    originalPrice = "看广告免费领取",
                    selected = freeClaimed.value,
                    large = isShortPanel,
                    inlineTitle = isVeryShortPanel,
                    modifier = Modifier.weight(1f),
                    onClick = { freeClaimed.value = true },
                )
            }
            // The empty message needs three conditions at once: not loading, no error and no
            // plans. So it never appears together with the loading text or the error row.
            if (!loadState.loading && loadState.error == null && loadState.plans.isEmpty()) {
                Text(text = "暂无可购买套餐", fontSize = 16.sp)
            }
            if (loadState.benefits.isNotEmpty()) {
                KeyboardMemberBenefits(loadState.benefits)
            }
            // The free choice takes precedence for the label. Next comes the paid plan, whose
            // label is its price followed by the action words; otherwise the button shows a prompt
            // to choose. Whether onPurchase is non-null is passed as the fourth argument. Clicking
            // hands onPurchase to onDismiss rather than invoking it here.
            ReplyAction(
                when {
                    freeClaimed.value -> "看广告免费领取"
                    selectedPlan != null -> selectedPlan.price + "立即开通"
                    else -> "请选择套餐"
                },
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = horizontalPadding)
                    .heightIn(min = 58.dp),
                true,
                onPurchase != null,
                12.dp,
                24.sp,
                remember(onPurchase, onDismiss) { { onDismiss(onPurchase) } },
            )
        }
    }
}
