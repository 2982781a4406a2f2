/*
 * Draws the new-user member page and its purchase button. NewUserMemberScreen fills the screen
 * with the member background colour and passes its state and callbacks on to MemberScreenContent,
 * which lays out the page. NewUserPurchaseButton is a rounded box labelled with the plan's price.
 * It shrinks slightly while pressed and fades when disabled. Its tap goes through
 * rememberInteractionHapticClick, so a strong haptic pulse comes just before onClick runs, and
 * while disabled neither the pulse nor onClick happens.
 */
package app.member

import android.media.AudioManager
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import app.action.AppUtils2
import app.config2.MemberPlan
import app.config2.MemberVideoMaterial
import app.config2.PaymentChannel
import app.misc.rememberInteractionHapticClick
import app.ime.util.ImeMath
import app.ui.AppTextSize
import app.ui.appLineHeight
import app.ui2.ButtonEmphasis
import app.ui2.RemoteImage
import com.ggdfwl.imezmsrf.R

/**
 * Keeps no state of its own: plan choice, payment channel, agreement and loading all come from the
 * caller, and each user action is reported back through a callback.
 */
@Composable
internal fun NewUserMemberScreen(
    material: MemberVideoMaterial,
    benefits: List<String>,
    plans: List<MemberPlan>,
    showDetails: Boolean,
    selectedPlan: MemberPlan,
    visiblePaymentChannels: List<PaymentChannel>,
    paymentChannel: PaymentChannel,
    onPlanClick: (MemberPlan) -> Unit,
    onPaymentClick: (PaymentChannel) -> Unit,
    paymentEnabled: Boolean,
    agreed: Boolean,
    onAgreementClick: () -> Unit,
    onOpenDocument: (String) -> Unit,
    onPayClick: () -> Unit,
    isLoading: Boolean,
) {
    // MemberScreenContent returns a function that is invoked with this box's scope, so the page
    // content lays out against the box's constraints and starts top-centre.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().background(Color(ImeMath.currentColors().colors.memberBackground)),
        contentAlignment = Alignment.TopCenter,
    ) {
        // These arguments are positional, so their order must follow MemberScreenContent's
        // parameter list, not this function's; kind 0 is the video with the plan panel over it.
        // Its eighth field enables the purchase button and its tenth checks the agreement box.
        MemberScreenContent(
            material,
            isLoading, plans,
            selectedPlan,
            showDetails, onPlanClick, visiblePaymentChannels,
            paymentEnabled, onPayClick, agreed,
            onAgreementClick, onOpenDocument, paymentChannel, onPaymentClick, 0,
        ).invoke(this)
    }
}

/**
 * The caller's modifier comes first in the chain, so its size and placement apply before the
 * button's own minimum height, background, alpha and scale.
 */
@Composable
internal fun NewUserPurchaseButton(
    plan: MemberPlan,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // One remembered source is shared with clickable below, so pressed reflects this box's own
    // touches and survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // Pressed drives the 0.97 scale; clickable passes indication = null, so this shrink is the
    // only visual press feedback.
    val pressed by interactionSource.collectIsPressedAsState()
    // Disabled draws at 45% alpha. The same flag also turns off clicks below.
    val buttonModifier = modifier.heightIn(min = 58.dp)
        .background(Color(ImeMath.currentColors().colors.actionBackground), RoundedCornerShape(12.dp))
        .alpha(if (enabled) 1f else 0.45f)
        .scale(if (pressed) 0.97f else 1f)
    // Passing enabled here as well means the returned action itself does nothing while disabled.
    // It is re-created only when enabled changes, and it reads the latest onClick at call time.
    val hapticClick = rememberInteractionHapticClick(ButtonEmphasis.STRONG, enabled, onClick)
    Box(
        modifier = buttonModifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Button,
            onClick = hapticClick,
        ),
    ) {
        // The label is the plan's price followed by a fixed call to action, centred with padding;
        // line height equals the font size.
        Text(
            text = "${plan.price}立即开通",
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 16.dp, vertical = 12.dp),
            color = Color(ImeMath.currentColors().colors.actionForeground),
            fontSize = AppTextSize.Button,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = appLineHeight(AppTextSize.Button, 1.0f),
        )
    }
}
