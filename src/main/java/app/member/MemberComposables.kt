/*
 * Builds the member purchase screen in Jetpack Compose: a close button, the plan cards, payment
 * method rows, the state-driven screen body and the scroll-offset helper for a plan list.
 * MemberScreen reads MemberUiState and chooses one of four cases: a blank loading area, an error
 * with retry, an empty-plans message, or NewUserMemberScreen. It also stacks the agreement dialog
 * named by purchaseConfirmation.step over that body. MemberPlanOptions lays out MemberPlanCard
 * items, and each card formats its price through memberPriceText. Every tappable piece here drops
 * the default ripple: it shrinks slightly while pressed, routes taps through
 * rememberInteractionHapticClick, and reports a button or radio role to accessibility services.
 */
package app.member

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ggdfwl.imezmsrf.R

import app.config2.MemberPlan
import app.config2.MemberVideoMaterial
import app.config2.PaymentChannel
import app.ui2.ButtonEmphasis
import app.config2.ConfigUtils
import app.misc.rememberInteractionHapticClick
import app.ui2.AnnouncementDialogs.LocalAnnouncementHandler
import feature.mine.ui.openDocument

@Composable
fun NewUserMemberCloseButton(
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The press state is hoisted into this interaction source so the scale modifier below can
    // react to it, since the click has no ripple indication.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The 48dp box is the touch target and carries the accessibility label, so the 40dp image
    // inside has a null contentDescription and is not announced twice. statusBarsPadding keeps the
    // button below the system status bar.
    Box(
        modifier = modifier
            .statusBarsPadding()
            .padding(start = 8.dp, top = 8.dp)
            .size(48.dp)
            .alpha(0.8f)
            .scale(if (pressed) 0.96f else 1f)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onClick),
            )
            .semantics { contentDescription = "关闭新用户会员弹窗" },
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.member_purchase_close),
            contentDescription = null,
            modifier = Modifier.size(40.dp),
        )
    }
}

@Composable
fun MemberScreen(
    uiState: MemberUiState,
    onPlanClick: (MemberPlan) -> Unit,
    onPaymentClick: (PaymentChannel) -> Unit,
    onAgreementClick: () -> Unit,
    onOpenDocument: (String, String) -> Unit,
    onPayClick: () -> Unit,
    onAgreeUserAgreement: () -> Unit,
    onAgreeRenewalAgreement: () -> Unit,
    onDismissPurchaseConfirmation: () -> Unit,
    onRetry: () -> Unit,
    paymentAuthorizationRequired: Boolean,
    modifier: Modifier,
) {
    // Null when selectedPlanId matches no plan, including when the plan list is empty.
    val selectedPlan = uiState.plans.firstOrNull { it.id == uiState.selectedPlanId }
    val isEmpty = !uiState.loading && uiState.error == null && uiState.plans.isEmpty()
    // The channel can be chosen only when nothing is loading, failing or submitting, and the
    // current channel is both globally enabled and allowed for the selected plan by
    // ConfigUtils.filterEnabledPlatforms. With no selected plan, the `?.let` yields null and `==
    // true` turns that into false.
    val paymentChoiceEnabled = !uiState.loading &&
        uiState.error == null &&
        !uiState.paymentSubmitting &&
        uiState.enabledPaymentChannels.contains(uiState.paymentChannel) &&
        selectedPlan?.let { plan ->
            ConfigUtils.filterEnabledPlatforms(plan, uiState.enabledPaymentChannels)
                .contains(uiState.paymentChannel)
        } == true
    // The composition local is read here, in composable scope, because the plan-click lambda below
    // runs outside composition and cannot read it itself.
    val announcementHandler = LocalAnnouncementHandler.current

    // The dialogs come after the Column inside this Box, so they draw on top of the screen body.
    Box(modifier = modifier.fillMaxSize().background(collectColors().background)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) gives the body all remaining height in the Column.
            Box(modifier = Modifier.weight(1f)) {
                // The cases are tested in order. A load with no plans yet shows an empty box, and
                // an error then wins over any plans already present. A reload that already has
                // plans and a matching selection keeps showing the content.
                when {
                    uiState.loading && uiState.plans.isEmpty() -> Box(
                        modifier = Modifier.fillMaxSize().semantics { contentDescription = "会员信息加载中" },
                    )

                    // The error text is shown as the description, and retry is delegated to the
                    // caller.
                    uiState.error != null -> networkErrorContent(
                        title = "会员信息加载失败",
                        description = uiState.error,
                        onRetry = onRetry,
                        modifier = Modifier.fillMaxSize(),
                    )

                    // This case covers both an empty plan list and a selected id that matches none
                    // of the loaded plans. Both show the same empty message with a retry action.
                    selectedPlan == null || isEmpty -> networkErrorContent(
                        title = "暂无可用会员套餐",
                        description = "请刷新后重试",
                        onRetry = onRetry,
                        modifier = Modifier.fillMaxSize(),
                    )

                    else -> NewUserMemberScreen(
                        material = uiState.videoMaterials.firstOrNull() ?: MemberVideoMaterial("", ""),
                        benefits = uiState.pageConfig.benefits,
                        plans = uiState.plans,
                        showDetails = uiState.isPurchasable && uiState.plans.size in 1..2,
                        selectedPlan = selectedPlan,
                        visiblePaymentChannels = uiState.enabledPaymentChannels
                            .let { fullEnabled ->
                                if (uiState.isPurchasable) fullEnabled.filter { channel ->
                                    uiState.findPaymentRecord(channel) != null
                                } else {
                                    // In the purchasable case above, channels without a payment
                                    // record from findPaymentRecord are dropped. Otherwise every
                                    // enabled channel is listed.
                                    fullEnabled
                                }
                            },
                        paymentChannel = uiState.paymentChannel,
                        onPlanClick = { plan ->
                            announcementHandler("当前选择${plan.title}会员套餐")
                            onPlanClick(plan)
                        },
                        onPaymentClick = onPaymentClick,
                        paymentEnabled = paymentChoiceEnabled,
                        agreed = uiState.agreementChecked,
                        onAgreementClick = onAgreementClick,
                        onOpenDocument = { title -> onOpenDocument(title, app.config2.AgreementRepository.findDocument(title)?.url.orEmpty()) },
                        onPayClick = onPayClick,
                        // MemberScreenContent hands this position to MemberPromoVideo as autoPlay.
                        isLoading = true,
                    )
                }
            }
        }

        // Only one confirmation dialog is shown at a time, chosen by the step value. None draws
        // nothing.
        when (uiState.purchaseConfirmation.step) {
            DialogType.None -> Unit
            // Opening the agreement first dismisses the confirmation, so the dialog does not stay
            // over the document screen.
            DialogType.UserAgreement -> userAgreementDialog(
                onAgree = onAgreeUserAgreement,
                onDismiss = onDismissPurchaseConfirmation,
                onOpenAgreement = {
                    onDismissPurchaseConfirmation()
                    openDocument("《会员服务协议》", onOpenDocument)
                },
            )

            // The title and URL come from the confirmation state rather than from a repository
            // lookup.
            DialogType.RenewalAgreement -> renewalAgreementDialog(
                onAgree = onAgreeRenewalAgreement,
                onDismiss = onDismissPurchaseConfirmation,
                agreementTitle = uiState.purchaseConfirmation.agreementTitle,
                agreementUrl = uiState.purchaseConfirmation.agreementUrl,
            )
        }
    }
}

@Composable
fun MemberPlanOptions(
    plans: List<MemberPlan>,
    selectedPlanId: String,
    useRow: Boolean,
    onPlanClick: (MemberPlan) -> Unit,
) {
    // The same 8dp gap is used for the Row arrangement and for the fixed-width math below, so the
    // computed total width matches the laid-out cards.
    val spacing = 8.dp
    // In row mode every card gets an equal weight and shares the full width. The function then
    // returns early and skips the fixed-width layout below.
    if (useRow) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.Top,
        ) {
            // key(plan.id) ties each card's remembered interaction state to its plan, so it is not
            // tied to its list position when the list changes.
            plans.forEach { plan ->
                key(plan.id) {
                    MemberPlanCard(
                        plan = plan,
                        selected = plan.id == selectedPlanId,
                        onClick = { onPlanClick(plan) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
        return
    }

    // Outside row mode, each card is one third of the padded width minus two gaps, so one or two
    // cards keep the size they would have in a three-card row. A single card gets 20dp side
    // padding, and any other count gets 16dp.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (plans.size == 1) 20.dp else 16.dp),
    ) {
        // For example, a maxWidth of 328dp gives (328 − 16) / 3 = 104dp per card. The coercion
        // keeps the width from going negative when the space is narrower than the gaps.
        val cardWidth = ((maxWidth - spacing * 2) / 3).coerceAtLeast(0.dp)
        // The Row is sized to n cards plus n − 1 gaps and pinned to the start edge. Two 104dp
        // cards give 104 × 2 + 8 = 216dp.
        Row(
            modifier = Modifier
                .width(cardWidth * plans.size + spacing * (plans.size - 1))
                .align(Alignment.CenterStart)
                .padding(vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.Top,
        ) {
            plans.forEach { plan ->
                key(plan.id) {
                    MemberPlanCard(
                        plan = plan,
                        selected = plan.id == selectedPlanId,
                        onClick = { onPlanClick(plan) },
                        modifier = Modifier.width(cardWidth),
                    )
                }
            }
        }
    }
}

@Composable
fun MemberPlanCard(
    plan: MemberPlan,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // As with the close button, the press state drives a 0.98 scale in place of a ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    Column(
        modifier = modifier
            .scale(if (pressed) 0.98f else 1f)
            .heightIn(min = 132.dp)
            .background(collectColors().background, RoundedCornerShape(20.dp))
            .border(
                width = 2.dp,
                color = if (selected) {
                    collectColors().primary
                } else {
                    Color.Black
                },
                shape = RoundedCornerShape(20.dp),
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.RadioButton,
                onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onClick),
            )
            .semantics {
                // Together with the RadioButton role, this lets accessibility services report
                // which plan is selected.
                this.selected = selected
            }
            .padding(horizontal = 8.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title stays on one line and shrinks from 15sp to 12sp in 0.5sp steps before the
        // ellipsis is used.
        BasicText(
            text = plan.title,
            modifier = Modifier.fillMaxWidth(),
            style = TextStyle(
                color = collectColors().textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(minFontSize = 12.sp, maxFontSize = 15.sp, stepSize = 0.5.sp),
        )
        // The selected card uses the primary color for its price, and unselected cards use the
        // palette's price color.
        Text(
            text = memberPriceText(plan.price),
            color = if (selected) collectColors().primary else Color(collectColors().palette.priceColor),
            fontSize = 32.sp,
            fontWeight = FontWeight.Black,
            lineHeight = 42.sp,
            textAlign = TextAlign.Center,
        )
        // The struck-through original price appears only when the plan provides a non-blank value,
        // so cards without one are shorter.
        if (plan.originalPrice.isNotBlank()) {
            Text(
                text = plan.originalPrice,
                color = Color(collectColors().palette.priceColor),
                fontSize = 15.sp,
                lineHeight = 21.sp,
                textDecoration = TextDecoration.LineThrough,
            )
        }
    }
}

// Leading currency signs are drawn smaller than the amount after them.
private fun memberPriceText(price: String): AnnotatedString {
    // takeWhile collects every leading yen or fullwidth yen sign, so "¥¥5" yields "¥¥". A price
    // with no sign yields an empty prefix and an empty small span.
    val currencyPrefix = price.takeWhile { it == '¥' || it == '￥' }
    return buildAnnotatedString {
        withStyle(
            style = SpanStyle(
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
            ),
        ) {
            // Only the prefix gets 15sp. The rest inherits the caller's style, so "¥19.9" inside
            // the 32sp price Text draws "19.9" at 32sp.
            append(currencyPrefix)
        }
        // drop removes exactly the prefix length, so the amount text is appended unchanged.
        append(price.drop(currencyPrefix.length))
    }
}

@Composable
fun PaymentMethodRow(
    channel: PaymentChannel,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The pressed state scales the row to 0.98, matching the plan cards.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = modifier
            .heightIn(min = 40.dp)
            .scale(if (pressed) 0.98f else 1f)
            .background(
                if (selected) Color(collectColors().palette.selectedBackground) else Color.White,
                RoundedCornerShape(12.dp),
            )
            .border(
                width = 1.dp,
                color = if (selected) collectColors().primary else Color(collectColors().palette.unselectedBorder),
                shape = shape,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.RadioButton,
                onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onClick),
            )
            .semantics {
                this.selected = selected
            }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Alipay gets its own icon, and every other channel value falls back to the second
        // drawable.
        Image(
            painter = painterResource(
                id = if (channel == PaymentChannel.Alipay) R.drawable.figma_payment_alipay else R.drawable.figma_payment_wechat,
            ),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
        )
        // softWrap is off and maxLines is 1, so a long label shrinks from 16sp down to 8sp instead
        // of wrapping or being cut off.
        BasicText(
            text = "${channel.displayName}支付",
            modifier = Modifier.weight(1f).padding(start = 12.dp),
            style = TextStyle(
                color = Color(collectColors().palette.labelColor),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 22.sp,
            ),
            softWrap = false,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(minFontSize = 8.sp, maxFontSize = 16.sp, stepSize = 0.5.sp),
        )
    }
}

// Scroll offset that brings the selected item into view, or centers it when requested
// or when the item is not narrower than the viewport; clamped to the scrollable range.
fun memberPlanScrollOffset(
    selectedIndex: Int,
    itemCount: Int,
    itemSize: Int,
    spacing: Int,
    viewportSize: Int,
    currentOffset: Int,
    centerSelected: Boolean,
): Int {
    // Any non-positive count, item size or viewport returns 0, and so does an empty list.
    if (itemCount > 0 && itemSize > 0 && viewportSize > 0) {
        val lastIndex = itemCount - 1
        // An out-of-range selectedIndex is clamped to the first or last item before its start
        // position is computed.
        val itemStart = (itemSize + spacing) * selectedIndex.coerceIn(0, lastIndex)
        // Content length is every item plus the gaps between them. Five 100px items with 10px
        // spacing give 4 × 10 + 5 × 100 = 540.
        val contentSize = lastIndex * spacing + itemCount * itemSize
        // The current offset is kept if the item is already fully visible, and otherwise moved the
        // least distance needed to show it. With itemStart 330, viewport 250 and current offset 0,
        // the allowed range is [180, 330], which yields 180.
        val offset = if (!centerSelected && itemSize < viewportSize) {
            currentOffset.coerceIn((itemSize + itemStart - viewportSize).coerceAtLeast(0), itemStart)
        } else {
            // Centering puts the gap on each side equal. With viewport 250 and item size 100, this
            // gives 330 − 75 = 255. An item as wide as or wider than the viewport is aligned to
            // its start, because the coerced half-gap is 0.
            itemStart - ((viewportSize - itemSize) / 2).coerceAtLeast(0)
        }
        // The final clamp keeps the offset between 0 and the maximum scroll of content minus
        // viewport, which is 290 in the example. Content shorter than the viewport always yields
        // 0.
        return offset.coerceIn(0, (contentSize - viewportSize).coerceAtLeast(0))
    }
    return 0
}
