/*
 * Pauses the guide's VideoView whenever the lifecycle leaves the resumed state or the effect is
 * disposed; the scope argument is accepted but not kept.
 */
package com.valmetia.newime.app;

import android.widget.VideoView;

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult;
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope;

/** Guide video effect: pauses the video on lifecycle pause or dispose. */
public final class SettingsGuideActivityKt$SettingsGuideOverlay$lambda$7$0$$inlined$onPauseOrDispose$1 implements LifecyclePauseOrDisposeEffectResult {
    public final VideoView videoView;

    public SettingsGuideActivityKt$SettingsGuideOverlay$lambda$7$0$$inlined$onPauseOrDispose$1(LifecycleResumePauseEffectScope lifecycleResumePauseEffectScope, VideoView videoView) {
        this.videoView = videoView;
    }

    @Override // androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
    public void runPauseOrOnDisposeEffect() {
        // pause keeps the current playback position, unlike stopPlayback, so playback can later
        // continue from the same point.
        this.videoView.pause();
    }
}
