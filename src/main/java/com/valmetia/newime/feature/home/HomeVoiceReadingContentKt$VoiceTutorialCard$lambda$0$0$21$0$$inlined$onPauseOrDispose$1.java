/*
 * Pauses the voice tutorial video when the lifecycle pauses or the effect is disposed. It first
 * saves the playback position when playback is running and no seek is in progress, then sets the
 * paused flag state to false.
 */
package com.valmetia.newime.feature.home;

import app.home.state.VoiceReadingComposables;

import android.widget.VideoView;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult;
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope;

public final class HomeVoiceReadingContentKt$VoiceTutorialCard$lambda$0$0$21$0$$inlined$onPauseOrDispose$1 implements LifecyclePauseOrDisposeEffectResult {
    public final VideoView videoView;
    public final MutableState playingState;
    public final MutableState seekingState;
    public final MutableIntState positionState;
    public final MutableState pausedState;

    public HomeVoiceReadingContentKt$VoiceTutorialCard$lambda$0$0$21$0$$inlined$onPauseOrDispose$1(LifecycleResumePauseEffectScope lifecycleResumePauseEffectScope, VideoView videoView, MutableState mutableState, MutableState mutableState2, MutableIntState mutableIntState, MutableState mutableState3) {
        this.videoView = videoView;
        this.playingState = mutableState;
        this.seekingState = mutableState2;
        this.positionState = mutableIntState;
        this.pausedState = mutableState3;
    }

    @Override
    public final void runPauseOrOnDisposeEffect() {
        // The position is saved only while playing and not seeking, otherwise the stored value is
        // kept. For example, if the flags show playback is not running and positionState holds
        // 3000, it keeps 3000 whatever the player reports.
        if (VoiceReadingComposables.getFlagValue(this.playingState) && !VoiceReadingComposables.getFlag(this.seekingState)) {
            this.positionState.setIntValue(this.videoView.getCurrentPosition());
        }
        // pause() runs in every case, even when the position was not saved.
        this.videoView.pause();
        // pausedState is set to false after the pause, whatever its previous value.
        VoiceReadingComposables.setFlagValue(this.pausedState, false);
    }
}
