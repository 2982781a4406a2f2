package app.member

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.MemberVideoMaterial
import app.config2.PaymentChannel
import app.ui2.AgreementRow

/** The member page's colours; palette entries are ARGB ints. */
class MemberColors(val background: Color, val primary: Color, val textPrimary: Color, val palette: MemberPalette)

class MemberPalette(
    val hintTextColor: Int,
    val priceColor: Int,
    val selectedBackground: Int,
    val unselectedBorder: Int,
    val labelColor: Int,
)

private val memberColors = MemberColors(
    Color(0xFFFFF8EE), Color(0xFFE8552E), Color(0xFF1F1F1F),
    MemberPalette(0xFF8A8A8A.toInt(), 0xFF8A5A2B.toInt(), 0xFFFFEDE6.toInt(), 0xFFDDDDDD.toInt(), 0xFF333333.toInt()),
)

@Composable
fun collectColors(): MemberColors = memberColors

/** A page-wide message with a retry button, for a failed load or an empty plan list. */
@Composable
fun networkErrorContent(title: String, description: String, onRetry: () -> Unit, modifier: Modifier) {
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = collectColors().textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Medium)
        Text(description, color = Color(collectColors().palette.hintTextColor), fontSize = 14.sp)
        MemberActionButton("刷新", true, onRetry)
    }
}

/** The plans, the payment channels, the agreement and the pay button of the member page. */
@Composable
fun PlanSelectionContent(
    videoMaterial: MemberVideoMaterial,
    memberPlanOptions: List<MemberPaymentOption>,
    plans: List<MemberPlan>,
    onePlanLayoutSelected: Boolean,
    selectedPlan: MemberPlan,
    paymentChannels: List<PaymentChannel>,
    paymentChannel: PaymentChannel,
    onPlanSelect: (MemberPlan) -> Unit,
    onPaymentClick: (PaymentChannel) -> Unit,
    renewalAgreementRequired: Boolean,
    paymentChoiceEnabled: Boolean,
    agreementChecked: Boolean,
    onAgreementClick: () -> Unit,
    onOpenDocument: (Pair<String, String>) -> Unit,
    onPayClick: () -> Unit,
    paymentAuthorizationRequired: Boolean,
) {
    // The page's video fills the top; the plans sit over its lower part (at most 65% of the
    // height, scrolling), with the video's reload button above them after a failed load.
    BoxWithConstraints(Modifier.fillMaxSize()) { MemberPromoVideo(videoMaterial, true) { val retry = this
    Column(
        modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().heightIn(max = maxHeight * 0.65f).background(collectColors().background).verticalScroll(rememberScrollState()).padding(top = 12.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        retry?.let { MemberRewardButton(it, Modifier.padding(horizontal = 17.dp)) }
        MemberPlanOptions(plans, selectedPlan.id, onePlanLayoutSelected, onPlanSelect)
        paymentChannels.forEach { channel ->
            PaymentMethodRow(channel, channel == paymentChannel, { if (paymentChoiceEnabled) onPaymentClick(channel) }, Modifier.fillMaxWidth().padding(horizontal = 16.dp))
        }
        val agreements = listOf("《会员服务协议》") + if (renewalAgreementRequired) listOf("《会员自动续费服务协议》") else emptyList()
        AgreementRow(
            checked = agreementChecked,
            prefix = "开通前请阅读并同意",
            agreements = agreements,
            onCheckedChange = onAgreementClick,
            onAgreementClick = { title -> onOpenDocument(title to app.config2.AgreementRepository.findDocument(title)?.url.orEmpty()) },
            modifier = Modifier.padding(horizontal = 16.dp),
            separator = "、",
            actionColor = collectColors().primary,
            agreementColor = collectColors().primary,
            style = TextStyle(color = Color(collectColors().palette.hintTextColor), fontSize = 12.sp),
        )
        MemberActionButton("立即开通 ${selectedPlan.price}", paymentChoiceEnabled, onPayClick)
    }
    } }
}

@Composable
private fun MemberActionButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .heightIn(min = 48.dp)
            .background(if (enabled) collectColors().primary else Color(0xFFBDBDBD), RoundedCornerShape(24.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
