/*
 * Supplies factory functions that return the lambdas that Compose semantics, draw-scope and effect
 * APIs expect, so callers can pass the result straight to those calls. Each lambda captures the
 * arguments it was built with and reads them only when Compose runs it.
 */
package app.ui2

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.customActions
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import app.keyboard.ui.SkinKeyVisuals
import app.member.MediaPlayerController
import app.skin.SkinKeyStyle

// Exposes the member agreements as accessibility actions when they are shown.
fun memberAgreementSemantics(
    hasAgreements: Boolean,
    onOpenAgreement: (Int) -> Unit
): SemanticsPropertyReceiver.() -> Unit = {
    customActions = if (hasAgreements) {
        // Indexes 0 and 1 tell OpenAgreementAction which agreement to open, and the list order is
        // the order the actions appear.
        listOf(
            CustomAccessibilityAction("阅读会员服务协议", OpenAgreementAction(onOpenAgreement, 0)),
            CustomAccessibilityAction("阅读会员自动续费服务协议", OpenAgreementAction(onOpenAgreement, 1)),
        )
    } else {
        emptyList()
    }
}

// Draws the skin's overlay tint, or a light black tint when the skin has none.
fun skinOverlayDrawBehind(enabled: Boolean, style: SkinKeyStyle?): DrawScope.() -> Unit = {
    if (enabled) {
        val overlayHex = style?.overlayColor
        val color = if (style != null && overlayHex != null) {
            // The skin's overlayAlpha replaces any alpha that the parsed hex carries.
            SkinKeyVisuals.parseColor(overlayHex).copy(alpha = style.overlayAlpha)
        } else {
            Color.Black.copy(alpha = 0.08f)
        }
        drawRect(color)
    }
}

/**
 * On each resume, sets the player's playing state from flag, and pauses the player when the
 * lifecycle pauses or the effect leaves composition.
 */
fun ComposeCallback(
    target: MediaPlayerController,
    flag: Boolean
): LifecycleResumePauseEffectScope.() -> LifecyclePauseOrDisposeEffectResult = {
    target.setPlaying(flag)
    onPauseOrDispose { target.pause() }
}

fun adPreparingEffect(
    showing: Boolean,
    loading: LoadingOverlayState
): DisposableEffectScope.() -> DisposableEffectResult = {
    if (showing) {
        loading.show("广告准备中", null)
    }
    onDispose {
        // Checks the captured showing again, so dismiss runs only when this effect called show.
        if (showing) {
            loading.dismiss()
        }
    }
}
