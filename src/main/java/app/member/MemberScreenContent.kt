/*
 * Lays out the member purchase sheet in two passes, chosen by kind. Kind 0 reads the constraints
 * scope from p1, decides the layout from the font scale and renders MemberPromoVideo. The video's
 * content builds a kind-1 copy that carries the scope in target and the large-font flag in
 * expanded. Kind 1 draws a bottom-anchored scrolling column with an optional reward button, plan
 * options, payment channels, description, purchase button and agreement row. The same fields mean
 * different things in each kind, so the constructor arguments must match the chosen kind.
 */
package app.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config2.MemberPlan
import app.config2.MemberVideoMaterial
import app.config2.PaymentChannel
import app.ime.util.ImeMath
import app.tutorial.buildPlanDescription
import app.ui2.AgreementRow

/**
 * target and expanded change meaning by kind. For kind 0 they are the promo video material and its
 * flag; for kind 1 they are the BoxWithConstraintsScope and the large-font flag. Any kind other
 * than 0 takes the layout branch.
 */
class MemberScreenContent(
    val target: Any?,
    val expanded: Boolean,
    val items: List<MemberPlan>,
    val memberInfo: MemberPlan,
    val showDetails: Boolean,
    val onItemClick: (MemberPlan) -> Unit,
    val plans: List<PaymentChannel>,
    val isLoading: Boolean,
    val onRetry: () -> Unit,
    val agreed: Boolean,
    val onAgreeClick: () -> Unit,
    val onLinkClick: (String) -> Unit,
    val selectedPlan: PaymentChannel,
    val onPlanSelected: (PaymentChannel) -> Unit,
    val kind: Int
) {

    /**
     * p1 must be a BoxWithConstraintsScope when kind is 0 and a nullable no-argument callback
     * otherwise. A value of the wrong type throws ClassCastException at the cast.
     */
    @Composable
    operator fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val scope = p1 as BoxWithConstraintsScope
                // LocalDensity is read only for fontScale; nothing else from the density is used.
                val context = LocalDensity.current
                // A large font scale switches to the taller, vertically stacked layout
                val density = context.fontScale >= 1.5f
                MemberPromoVideo(
                    target as MemberVideoMaterial,
                    expanded,
                    { val reward = this
                        // Builds the kind-1 layout inside the video content, moving the scope into
                        // target and the font-scale flag into expanded. A fontScale of 1.6 gives
                        // expanded true and the stacked channel list. The lambda's this becomes
                        // p1, the reward callback.
                        MemberScreenContent(
                            scope,
                            density,
                            items,
                            memberInfo,
                            showDetails,
                            onItemClick,
                            plans,
                            isLoading,
                            onRetry,
                            agreed,
                            onAgreeClick,
                            onLinkClick,
                            selectedPlan,
                            onPlanSelected,
                            1
                        ).invoke(reward)
                    }
                )
            }

            else -> {
                // This is an unchecked cast; a null value is allowed and simply hides the reward
                // button.
                val rewardContent = p1 as (() -> Unit)?
                val boxScope = target as BoxWithConstraintsScope
                val isTutorialVisible = expanded
                // The column is anchored to the bottom of the parent box, capped at a share of its
                // height, and scrolls when its content overflows. For a maxHeight of 800dp the cap
                // is 680dp when expanded and 520dp otherwise.
                androidx.compose.foundation.layout.Column(
                    modifier = with(boxScope) { Modifier.align(Alignment.BottomCenter) }
                        .fillMaxWidth()
                        .heightIn(
                            max = boxScope.maxHeight * (if (isTutorialVisible) 0.85f else 0.65f)
                        )
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (rewardContent != null) {
                        MemberRewardButton(
                            onClick = rewardContent,
                            modifier = Modifier
                                .widthIn(max = MemberRouteScreen.MaxContentWidth)
                                .padding(horizontal = 17.dp)
                                .padding(bottom = 10.dp)
                        )
                    }
                    // The box is full width, so the plan option list is not narrowed by
                    // MaxContentWidth the way the panel below it is.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Receives memberInfo.id alongside the items; this is the same plan whose
                        // description and purchase button appear below.
                        MemberPlanOptions(
                            items,
                            memberInfo.id,
                            showDetails,
                            onItemClick
                        )
                    }
                    // background comes before navigationBarsPadding and the inner padding, so the
                    // themed colour fills the navigation bar inset while the content sits above
                    // it.
                    androidx.compose.foundation.layout.Column(
                        modifier = Modifier
                            .widthIn(max = MemberRouteScreen.MaxContentWidth)
                            .fillMaxWidth()
                            .background(Color(ImeMath.currentColors().colors.memberBackground))
                            .navigationBarsPadding()
                            .padding(start = 20.dp, top = 34.dp, end = 20.dp, bottom = 45.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // With a large font scale the channels are listed vertically, each row
                        // full width; otherwise they share one row.
                        if (isTutorialVisible) {
                            for (plan in plans) {
                                // Selection uses ==, so it follows PaymentChannel's equals. The
                                // click only reports the channel, and the caller must pass back a
                                // new selectedPlan.
                                val isSelected = plan == selectedPlan
                                PaymentMethodRow(
                                    plan,
                                    selected = isSelected,
                                    onClick = { onPlanSelected(plan) },
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        } else {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(15.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // weight(1f) splits the row equally: with two channels, each gets
                                // half of the width left after the single 15dp gap.
                                for (plan in plans) {
                                    val isSelected = plan == selectedPlan
                                    PaymentMethodRow(
                                        plan,
                                        selected = isSelected,
                                        onClick = { onPlanSelected(plan) },
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                        }

                        val description = buildPlanDescription(
                            memberInfo
                        )
                        // minLines and maxLines are both 2, so the text always takes two lines of
                        // height, padding short descriptions and ellipsizing long ones.
                        Text(
                            text = description,
                            color = Color(ImeMath.currentColors().colors.textSecondary),
                            fontSize = 13.sp,
                            lineHeight = 18.sp,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            minLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                        )
                        // isLoading and onRetry are passed through unchanged; this class does not
                        // inspect them.
                        NewUserPurchaseButton(
                            memberInfo,
                            isLoading,
                            onRetry,
                            Modifier.fillMaxWidth()
                        )
                        // The first agreement title is always listed, and the second is added only
                        // when the plan supports auto-renewal, so the row shows one or two links.
                        val agreements = buildList {
                            add("《会员服务协议》")
                            if (memberInfo.autoRenewSupported) {
                                add("《会员自动续费服务协议》")
                            }
                        }
                        // Theme colours are read once here and shared by the three colour values
                        // of the agreement row.
                        val colors = ImeMath.currentColors().colors
                        // onAgreeClick takes no argument, so the checkbox only signals a toggle
                        // and the caller must flip agreed.
                        AgreementRow(
                            agreed,
                            "我已阅读并同意",
                            agreements,
                            onCheckedChange = onAgreeClick,
                            onAgreementClick = onLinkClick,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 14.dp),
                            separator = "和",
                            actionColor = Color(colors.textPrimary),
                            agreementColor = Color(colors.memberAgreementText),
                            style = TextStyle(
                                color = Color(colors.textPrimary),
                                fontSize = 10.sp,
                                lineHeight = 16.sp
                            )
                        )
                    }
                }
            }
        }
    }
}
