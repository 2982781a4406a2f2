/*
 * Tears down the tutorial video view when its effect is disposed: it sets the finished state to
 * true, detaches the prepared, completion and error listeners, and stops playback.
 */
package com.valmetia.newime.feature.home;

import android.widget.VideoView;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

public final class HomeVoiceReadingContentKt$VoiceTutorialCard$lambda$0$0$22$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final MutableState finishedState;
    public final VideoView videoView;

    public HomeVoiceReadingContentKt$VoiceTutorialCard$lambda$0$0$22$0$$inlined$onDispose$1(VideoView videoView, MutableState mutableState) {
        this.videoView = videoView;
        this.finishedState = mutableState;
    }

    @Override
    public final void dispose() {
        this.finishedState.setValue(Boolean.TRUE);
        // The listeners are cleared before stopPlayback, so none of these callbacks can run on the
        // view after this point.
        this.videoView.setOnPreparedListener(null);
        this.videoView.setOnCompletionListener(null);
        this.videoView.setOnErrorListener(null);
        this.videoView.stopPlayback();
    }
}
