package com.valmetia.newime.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ads.AdController
import app.ads.RewardClaimFailed
import app.ads.RewardClaimSkipped
import app.ads.RewardClaimSucceeded
import app.member.MemberExitRewardDialog
import app.member.MemberRouteScreen
import app.ui2.AppFeedbackHost
import app.ui2.AppLoadingDialog
import app.ui3.InjectingApplication
import app.ui3.RecomposeModifier0
import com.valmetia.newime.app.ad.rememberTaskRewardAdLauncher
import com.valmetia.newime.feature.member.MemberViewModel
import reward.MembershipManager

/**
 * The member purchase overlay that the bottom bar's member tab opens: the member page's plans from
 * the server, the agreement, and an order for the chosen plan handed to its payment SDK.
 * productName preselects and buys that plan (the open_member extras), with activityConfirmation the agreement the
 * keyboard recorded for it (member_activity_confirmation); onClose hides the overlay;
 * onOpenDocument opens an agreement (title, url).
 */
@Composable
fun MemberPurchaseOverlay(onClose: () -> Unit, productName: String = "", activityConfirmation: String? = null, onOpenDocument: (String, String) -> Unit = { _, _ -> }) {
    val context = LocalContext.current
    val viewModel = viewModel {
        val app = context.applicationContext
        val component = (app as InjectingApplication).generatedComponent() as RecomposeModifier0
        MemberViewModel(
            component.appConfigRepositoryProvider.get(), component.memberPurchaseManagerProvider.get(),
            component.authRepositoryProvider.get(), component.agreementRepositoryProvider.get(), app,
        )
    }
    LaunchedEffect(viewModel) { viewModel.refreshPlans() }
    AppFeedbackHost {
        MemberRouteScreen.MemberRoute(
            productName, activityConfirmation.orEmpty(), onClose, onClose, onOpenDocument, isDarkTheme = false, isLauncher = false, viewModel = viewModel,
        )
    }
    // While MainActivity confirms a returned payment, its loading dialog covers the page; confirmPayment's end clears it.
    val confirming by (context.applicationContext as ValmetiaNewApplication).paymentConfirmation.collectAsState()
    if (confirming != null) AppLoadingDialog()
}

/**
 * The free-membership offer (the keyboard's free-member choice): the reward video dialog, whose claim
 * watches the reward video and claims the membership it grants; a claim that failed says why.
 */
@Composable
fun FreeMemberRewardDialog(adController: AdController, membershipManager: MembershipManager, showMessage: (String) -> Unit, onClose: () -> Unit) {
    val offer by membershipManager.adRewardConfig.collectAsState()
    LaunchedEffect(membershipManager) { runCatching { membershipManager.fetchAdRewardConfig() } }
    val onClaim = rememberTaskRewardAdLauncher(adController, membershipManager) { result ->
        when (result) {
            is RewardClaimSucceeded -> onClose()
            is RewardClaimFailed -> showMessage(result.message)
            RewardClaimSkipped -> Unit
        }
    }
    // The card shows the days of membership the video grants.
    MemberExitRewardDialog(offer?.let { it.rewardMembershipSeconds / 86_400 }, onClaim, onClose, enabled = offer?.enabled != false)
}
