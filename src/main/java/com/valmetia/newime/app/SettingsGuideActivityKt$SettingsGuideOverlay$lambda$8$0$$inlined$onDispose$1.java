package com.valmetia.newime.app;

import android.widget.VideoView;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

/** Compose {@code DisposableEffect} scope for the guide overlay: marks the state as stopped, clears the video listeners and stops playback on dispose. */
public final class SettingsGuideActivityKt$SettingsGuideOverlay$lambda$8$0$$inlined$onDispose$1
        implements DisposableEffectResult {
    public final VideoView videoView;
    public final MutableState stoppedState;

    public SettingsGuideActivityKt$SettingsGuideOverlay$lambda$8$0$$inlined$onDispose$1(VideoView videoView, MutableState mutableState) {
        this.videoView = videoView;
        this.stoppedState = mutableState;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        // The stopped flag is set first, so readers of the state see the stop before playback is
        // torn down.
        this.stoppedState.setValue(true);
        // Listeners are detached before stopPlayback, so no prepared or error callback reaches the
        // overlay after it leaves composition.
        this.videoView.setOnPreparedListener(null);
        this.videoView.setOnErrorListener(null);
        this.videoView.stopPlayback();
    }
}
