package com.valmetia.newime.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.member.MemberRouteScreen
import app.ui2.AppFeedbackHost
import app.ui3.InjectingApplication
import app.ui3.RecomposeModifier0
import com.valmetia.newime.feature.member.MemberViewModel

/**
 * The member purchase overlay that the bottom bar's member tab opens: the member page's plans from
 * the server, the agreement, and an order for the chosen plan handed to its payment SDK.
 * productName preselects and buys that plan (the open_member extras); onClose hides the overlay.
 */
@Composable
fun MemberPurchaseOverlay(onClose: () -> Unit, productName: String = "") {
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
            productName, "", onClose, onClose, { _, _ -> }, isDarkTheme = false, isLauncher = false, viewModel = viewModel,
        )
    }
}
