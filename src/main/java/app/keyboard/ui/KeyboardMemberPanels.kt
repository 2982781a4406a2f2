/*
 * Composables for the keyboard's member purchase panel. KeyboardMemberPanel reads the first plan
 * in the state and either hands off to the weekly activity panel or builds the current choice
 * action from a remembered free-member flag. It then passes that action, the state and the flag
 * itself to MemberPanelContent, running the result inside a BoxWithConstraints scope.
 * KeyboardMemberBenefits scrolls benefit titles in a marquee row, cycling through three colors.
 * KeyboardMemberOption draws one selectable plan card and leaves price drawing to
 * KeyboardMemberPrice, which shrinks the leading currency signs. Colors come from
 * ImeMath.currentColors() and the MaterialTheme color scheme.
 */
@file:JvmName("KeyboardReplyMemberPanels")
@file:JvmMultifileClass

package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.config2.MemberPlan
import app.config2.MemberPurchaseBenefit
import app.dispatch.ChoiceAction
import app.dispatch.MemberKind
import app.dispatch.MemberKindChoice
import app.dispatch.PlanChoice
import app.remote.ReplyPersona
import app.ime.util.ImeMath
import com.ggdfwl.imezmsrf.R

// The keyboard's member and weekly-activity panels, split from KeyboardReplyMemberPanels.kt (same facade):
// the weekly-activity panel stands in KeyboardWeeklyActivityPanel.kt (same facade).

@Composable
internal fun KeyboardMemberBenefits(benefits: List<MemberPurchaseBenefit>) {
    val scope = rememberCoroutineScope()
    // Reads the motion scale from the composition's coroutine context, defaulting to 1 when none
    // is present. A scale of 0 means animations are off, so iterations drops to 0 and the marquee
    // never scrolls.
    val scale = scope.coroutineContext[MotionDurationScale.Key]?.scaleFactor ?: 1f
    val colors = MaterialTheme.colorScheme
    val appColors = ImeMath.currentColors().colors
    // The row fills the width, and the marquee scrolls only when the chips are wider than that. It
    // moves at 30dp per second, with a 16dp gap between repeats and no pause at the start or
    // between loops. Int.MAX_VALUE iterations keeps it scrolling for as long as motion is on.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .basicMarquee(
                iterations = if (scale > 0f) Int.MAX_VALUE else 0,
                repeatDelayMillis = 0,
                initialDelayMillis = 0,
                spacing = MarqueeSpacing(16.dp),
                velocity = 30.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Colors cycle by index modulo 3: index 0 is pink, 1 is orange, 2 is blue, and 3 is pink
        // again. An empty list draws an empty row.
        benefits.forEachIndexed { index, benefit ->
            val color = when (index % 3) {
                0 -> Color(appColors.benefitPink)
                1 -> Color(appColors.benefitOrange)
                else -> Color(appColors.benefitBlue)
            }
            // Only the orange chips (index 1, 4, 7, …) fill their background with the warm
            // background color. Their text stays orange. Every other chip fills with its own text
            // color at 10% alpha.
            val tint = if (index % 3 == 1) Color(appColors.benefitWarmBackground) else color
            // One line with soft wrap off keeps each chip on a single line. A long title widens
            // the row instead, and the marquee then scrolls it. The background shape has a square
            // top-start corner and 12dp rounding on the other three.
            Text(
                text = benefit.title,
                modifier = Modifier
                    .background(
                        tint.copy(alpha = 0.1f),
                        RoundedCornerShape(topStart = 0.dp, topEnd = 12.dp, bottomEnd = 12.dp, bottomStart = 12.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = color,
                fontSize = 16.sp,
                lineHeight = 22.sp,
                maxLines = 1,
                softWrap = false
            )
        }
    }
}

/**
 * One plan card. The accent border appears only when selected, and the selected flag plus the
 * RadioButton role expose the choice to accessibility. Padding comes after the click modifier, so
 * the padded area is part of the touch target. Large cards get 4dp vertical padding instead of
 * 16dp.
 */
@Composable
internal fun KeyboardMemberOption(
    title: String,
    price: String,
    originalPrice: String,
    selected: Boolean,
    large: Boolean,
    inlineTitle: Boolean,
    modifier: Modifier,
    strikeOriginal: Boolean = false,
    onClick: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val appColors = ImeMath.currentColors().colors
    Column(
        modifier = modifier
            .fillMaxHeight()
            .border(2.dp, if (selected) getReplyAccent() else Color.Transparent, RoundedCornerShape(20.dp))
            .semantics { this.selected = selected }
            .keyboardPressClickable(role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = if (large) 4.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // In inline mode the title takes weight 1f, so it gets whatever width the compact price
        // leaves at the end of the row. Otherwise the title and price are stacked and centered.
        if (inlineTitle) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                // compact = true fixes the price at 24sp whatever large is.
                KeyboardMemberPrice(price = price, large = large, compact = true)
            }
        } else {
            Text(
                text = title,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )
            KeyboardMemberPrice(price = price, large = large)
        }
        // The original price is shown only when it is not blank, and struck through only when
        // strikeOriginal is set.
        if (!originalPrice.isBlank()) {
            Text(
                text = originalPrice,
                color = Color(appColors.textMuted),
                fontSize = if (large) 14.sp else 15.sp,
                textDecoration = if (strikeOriginal) TextDecoration.LineThrough else null,
                textAlign = TextAlign.Center,
                lineHeight = if (large) 16.sp else 20.sp
            )
        }
    }
}

/**
 * Price text sizes follow a priority order: compact gives 24sp/30sp line height, otherwise large
 * gives 28sp/32sp, otherwise 32sp/42sp.
 */
@Composable
private fun KeyboardMemberPrice(
    price: String,
    large: Boolean,
    compact: Boolean = false
) {
    // Counts leading ¥ or ￥ characters. Example: "¥19.9" gives 1; "¥¥5" gives 2; a string made
    // only of currency signs (or empty) gives its full length, because indexOfFirst returns -1.
    val currencyLength = price.indices.indexOfFirst { index ->
        val char = price[index]
        char != '¥' && char != '￥'
    }.let { if (it >= 0) it else price.length }
    val formatted = buildAnnotatedString {
        withStyle(SpanStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal)) {
            // The currency prefix is drawn at 15sp normal weight; the rest keeps the Text's Black
            // weight and larger size. For "¥19.9" only "¥" is small.
            append(price.substring(0, currencyLength))
        }
        // The remainder after the currency prefix is appended unstyled. When the string is only
        // currency signs, this is the empty substring.
        append(price.substring(currencyLength))
    }
    Text(
        text = formatted,
        fontWeight = FontWeight.Black,
        fontSize = if (compact) 24.sp else if (large) 28.sp else 32.sp,
        textAlign = TextAlign.Center,
        lineHeight = if (compact) 30.sp else if (large) 32.sp else 42.sp
    )
}

/**
 * Only the first plan in state.plans drives this panel. When the list is empty, the plan is null,
 * the weekly panel is never chosen and the action falls back to null unless free member is
 * selected.
 */
@Composable
fun KeyboardMemberPanel(
    state: KeyboardMemberState,
    onRetryPlans: () -> Unit,
    onAction: (ChoiceAction?) -> Unit,
    onEvent: ((Any?) -> Unit)?
) {
    val plan = state.plans.firstOrNull()
    // The weekly activity panel replaces the normal one only when the flag is on and the first
    // plan is a seven-day activity; the early return skips everything below.
    if (state.weeklyActivityEnabled && plan?.isSevenDayActivity == true) {
        KeyboardWeeklyActivityPanel(
            state = state,
            plan = plan,
            onRetryPlans = onRetryPlans,
            onAction = onAction,
            onEvent = onEvent
        )
        return
    }
    val isLoading = state.loading
    val agreementReturn = state.agreementReturn
    // Runs on first composition and whenever agreementReturn or loading changes, forwarding the
    // value even when it is null.
    LaunchedEffect(agreementReturn, isLoading) {
        // The effect still launches when onEvent is null; the call is simply skipped.
        onEvent?.invoke(agreementReturn)
    }
    // 选中免费会员时使用免费会员选项，否则使用首个套餐
    val freeMemberSelected = remember(state.ownerKey, plan) { mutableStateOf(false) }
    // Example: flag true gives MemberKindChoice(FreeMember); flag false with a plan gives
    // PlanChoice of that plan's id; flag false with no plan gives null.
    val currentAction: ChoiceAction? = if (freeMemberSelected.value) {
        MemberKindChoice(MemberKind.FreeMember)
    } else {
        plan?.let { PlanChoice(it.id) }
    }
    // A blank marketing text is treated as no heading.
    val heading = plan?.marketingText?.takeIf { !it.isBlank() }
    // MemberPanelContent(...) returns a function that is called at once with the
    // BoxWithConstraints scope through (this). The content sits on the theme background color over
    // the full size.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // onPurchase receives the action computed in this composition, not a lambda, so it changes
        // whenever the flag or plan changes. onDismiss casts its argument to ChoiceAction? before
        // forwarding it to onAction.
        MemberPanelContent(
            subtitle = heading,
            loadState = state,
            selectedPlan = plan,
            onPurchase = currentAction,
            onDismiss = { onAction(it as ChoiceAction?) },
            onRetry = onRetryPlans,
            freeClaimed = freeMemberSelected
        )(this)
    }
}


