/*
 * Stops the member promo video when its effect leaves composition: it deactivates the controller,
 * detaches its surface, hides the cover and resets focus tracking, then releases or rewinds the
 * player, and at the end releases it unless it is still AppUtils2's shared holder with no
 * placeholder shown and AppUtils2 initialized.
 */
package com.valmetia.newime.feature.member

import androidx.compose.runtime.DisposableEffectResult
import app.member.MediaPlayerController
import app.action.AppUtils2

/** 会员宣传视频。 */
class MemberPromoVideoDisposeEffect(
    private val video: MediaPlayerController
) : DisposableEffectResult {
    override fun dispose() {
        with(video) {
            setActive(false)
            onSurfaceChanged(null)
            showCover.value = false
            with(focusState) {
                focused = false
                requested = false
                abandoned = false
                retries = 0
            }
            when {
                // A pending recovery or restore means the player is released outright; otherwise a
                // prepared, unreleased player rewinds to 0, and a seek made in the wrong player
                // state goes to onError.
                recoverPosition != null || restoringPosition -> release()
                isPrepared && !released ->
                    try {
                        mediaPlayer?.seekTo(0)
                    } catch (e: IllegalStateException) {
                        onError()
                    }
            }
            canRecover = false
            if (
                (AppUtils2.sharedHolder !== this || showPlaceholder.value || !AppUtils2.isInitialized) &&
                !canRecover
            ) {
                release()
                // The shared slot is cleared only while it still points at this controller, so a
                // slot held by another controller is left alone.
                if (AppUtils2.sharedHolder === this) {
                    AppUtils2.sharedHolder = null
                }
            }
        }
    }
}
