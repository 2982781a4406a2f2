/*
 * Whenever the lifecycle stops or the effect is disposed, records the video's playback position
 * and playing state into Compose state, then pauses the video. Those values stay available for
 * later reads.
 */
package com.valmetia.newime.core.ui;

import android.widget.VideoView;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.compose.LifecycleStartStopEffectScope;
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult;

public final class SharedContentKt$VideoContentScreen$lambda$22$0$$inlined$onStopOrDispose$1 implements LifecycleStopOrDisposeEffectResult {
    public final MutableState videoViewState;
    public final MutableIntState positionState;
    public final MutableState playingState;

    public SharedContentKt$VideoContentScreen$lambda$22$0$$inlined$onStopOrDispose$1(LifecycleStartStopEffectScope lifecycleStartStopEffectScope, MutableState mutableState, MutableIntState mutableIntState, MutableState mutableState2) {
        this.videoViewState = mutableState;
        this.positionState = mutableIntState;
        this.playingState = mutableState2;
    }

    @Override
    public final void runStopOrDisposeEffect() {
        VideoView videoView = (VideoView) this.videoViewState.getValue();
        // With no video view yet, the stored position is written back unchanged rather than reset.
        // For example, a saved 5000 ms stays 5000.
        this.positionState.setIntValue(videoView != null ? videoView.getCurrentPosition() : this.positionState.getIntValue());
        VideoView videoView2 = (VideoView) this.videoViewState.getValue();
        // isPlaying is captured before pause(), because after pausing it would report false. A
        // missing view counts as not playing.
        this.playingState.setValue(videoView2 != null ? videoView2.isPlaying() : Boolean.FALSE);
        VideoView videoView3 = (VideoView) this.videoViewState.getValue();
        // The view state is read again at each step, so every step uses the view held at that
        // moment, and pausing is skipped when there is none.
        if (videoView3 != null) {
            videoView3.pause();
        }
    }
}
