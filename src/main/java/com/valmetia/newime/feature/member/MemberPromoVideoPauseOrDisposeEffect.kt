/*
 * Deactivates the member promo video's controller each time the lifecycle pauses or the effect is
 * disposed, without releasing its player.
 */
package com.valmetia.newime.feature.member

import app.member.MediaPlayerController
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class MemberPromoVideoPauseOrDisposeEffect(
    scope: LifecycleResumePauseEffectScope,
    private val video: MediaPlayerController
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        video.setActive(false)
    }
}
