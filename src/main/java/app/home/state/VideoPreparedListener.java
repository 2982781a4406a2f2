/*
 * Prepared listener that readies a VideoView: it sets isReady, restores a saved position, and then
 * starts or pauses based on the requested-playing flag, visibility and lifecycle state. If
 * isPrepared is already set when preparation finishes, it stops playback instead and changes no
 * state.
 */
package app.home.state;

import androidx.lifecycle.Lifecycle;

/**
 * 视频准备完成监听器
 * 控制播放状态
 */
public final class VideoPreparedListener implements android.media.MediaPlayer.OnPreparedListener {

    @Override
    public final void onPrepared(android.media.MediaPlayer mediaPlayer) {
        if (VoiceReadingComposables.getFlag(isPrepared)) {
            videoView.stopPlayback();
            return;
        }

        // isReady is set before seeking and starting, so it is true even when the video ends up
        // paused.
        isReady.setValue(true);

        // 恢复播放位置
        if (seekPosition.getIntValue() > 0) {
            // A saved position of 0 or below counts as no position and playback starts from the
            // beginning. For example, 0 skips seekTo, while 1500 seeks to 1500 ms.
            videoView.seekTo(seekPosition.getIntValue());
        }


        // 只在应该播放且页面可见时播放
        if ((Boolean) isPlayingRequested.getValue() &&
            (Boolean) isVisible.getValue() &&
            lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED) ) {
            videoView.start();
            // isResumedFlag is only set to true here, and the pause branch leaves it unchanged.
            VoiceReadingComposables.setFlagValue(isResumedFlag, true);
        } else {
            videoView.pause();
        }

    }
    public final android.widget.VideoView videoView;
    public final androidx.compose.runtime.MutableState isPrepared;
    public final androidx.compose.runtime.MutableState isReady;
    public final androidx.compose.runtime.MutableIntState seekPosition;
    public final androidx.compose.runtime.State isPlayingRequested;
    public final androidx.compose.runtime.MutableState isVisible;
    public final androidx.compose.runtime.MutableState isResumedFlag;
    public final androidx.lifecycle.Lifecycle lifecycle;
    public VideoPreparedListener(android.widget.VideoView videoView, androidx.lifecycle.Lifecycle lifecycle, androidx.compose.runtime.MutableState isPrepared, androidx.compose.runtime.MutableState isReady, androidx.compose.runtime.MutableIntState seekPosition, androidx.compose.runtime.State isPlayingRequested, androidx.compose.runtime.MutableState isVisible, androidx.compose.runtime.MutableState isResumedFlag) {
        this.videoView = videoView;
        this.lifecycle = lifecycle;
        this.isPrepared = isPrepared;
        this.isReady = isReady;
        this.seekPosition = seekPosition;
        this.isPlayingRequested = isPlayingRequested;
        this.isVisible = isVisible;
        this.isResumedFlag = isResumedFlag;
    }
}
