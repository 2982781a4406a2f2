/*
 * Shows the member purchase panel (SkinSlot) centered full screen, animated in from a remembered
 * transition state that starts hidden and is handed to TransitionStateSetter in a LaunchedEffect.
 * Title and subtitle reach SkinSlot as paymentReady and awaitingPayment, and the other callbacks
 * pass straight through.
 */
package app.ui3

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valmetia.newime.feature.member.MemberViewModel

@Composable
fun MemberPurchaseContent(
    isVisible: Boolean,
    pendingId: Long,
    onDismiss: () -> Unit,
    purchaseState: MemberInfo,
    viewModel: MemberViewModel,
    title: String,
    subtitle: String,
    onConfirm: () -> Unit,
    onBack: () -> Unit,
    onSelect: Function1<String, Unit>
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        val transitionState = remember {
            MutableTransitionState(initialState = false)
        }

        // Keyed on the remembered state, so it runs once on entering composition, not on each
        // recomposition.
        LaunchedEffect(key1 = transitionState) {
            TransitionStateSetter(transitionState)
        }

        // Both parts run 260 ms together: alpha goes from 0 to 1 while scale grows from 0.94 to 1.
        val visibility = fadeIn(
            animationSpec = tween(durationMillis = 260),
            initialAlpha = 0f
        ) + scaleIn(
            animationSpec = tween(durationMillis = 260),
            initialScale = 0.94f
        )

        AnimatedVisibility(
            visibleState = transitionState,
            enter = visibility,
            exit = ExitTransition.None
        ) {
            SkinSlot(
                pendingId = pendingId,
                onDismiss = onDismiss,
                purchaseState = purchaseState,
                viewModel = viewModel,
                paymentReady = title,
                awaitingPayment = subtitle,
                onConfirm = onConfirm,
                onBack = onBack,
                onSelect = onSelect
            )
        }
    }

    // This sits outside the animation, so the loading layer shows as soon as isVisible is true.
    if (isVisible) {
        PaymentConfirmationLoading()
    }
}
