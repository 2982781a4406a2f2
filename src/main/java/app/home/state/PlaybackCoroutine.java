/*
 * Suspend lambda that applies a play or pause request to a VideoView, using Compose state shared
 * with the screen's other code. When shouldPlay is true, it marks isPrepared and starts the video
 * only if it has not ended and the lifecycle is at least RESUMED. When shouldPlay is false, it may
 * save the position and always pauses. The body never suspends, so each launch acts once on the
 * state as it is at that moment.
 */
package app.home.state;

import androidx.lifecycle.Lifecycle;

import app.ui3.CommonUtils;

// Suspend lambda run as a coroutine.
public final class PlaybackCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    @Override public final Object invokeSuspend(Object value) {kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(value);
        if (shouldPlay) {
            // isPrepared is set before the ended and lifecycle checks, so it becomes true even
            // when nothing starts.
            VoiceReadingComposables.setFlag(isPrepared, true);

            if (!VoiceReadingComposables.getFlag(isEnded)) {
                // 只在页面可见时播放
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    videoView.start();
                    // wasPlaying receives the current isSeeking value rather than a fixed true.
                    VoiceReadingComposables.setFlagValue(wasPlaying, VoiceReadingComposables.getFlagValue(isSeeking));
                }
            }
        } else {
            // 记忆当前播放位置
            if (VoiceReadingComposables.getFlagValue(isSeeking) && !VoiceReadingComposables.getFlag(isEnded)) {
                // The position is saved only while isSeeking is true and the video has not ended,
                // so an ended video keeps the position stored earlier.
                int p = videoView.getCurrentPosition();
                position.setIntValue(p);
            }

            videoView.pause();
            // The pause and the clearing of wasPlaying happen on every false request, whether or
            // not a position was saved.
            VoiceReadingComposables.setFlagValue(wasPlaying, false);
        }
        return kotlin.Unit.INSTANCE;
    }
    public final boolean shouldPlay;
    public final android.widget.VideoView videoView;
    public final androidx.compose.runtime.MutableState isPrepared;
    public final androidx.compose.runtime.MutableState isEnded;
    public final androidx.compose.runtime.MutableState isSeeking;
    public final androidx.compose.runtime.MutableState wasPlaying;
    public final androidx.compose.runtime.MutableIntState position;
    public final androidx.lifecycle.Lifecycle lifecycle;
    @Override public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation<?> continuation) {
        return new PlaybackCoroutine(shouldPlay, lifecycle, videoView, isPrepared, isEnded, isSeeking, wasPlaying, position, continuation);
    }
    @Override public final Object invoke(Object scope, Object continuation) {
        return ((PlaybackCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation<?>) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }
    /**
     * Constructor order differs from field order: lifecycle comes second, before the VideoView,
     * and create keeps that order.
     */
    public PlaybackCoroutine(boolean shouldPlay, androidx.lifecycle.Lifecycle lifecycle, android.widget.VideoView videoView, androidx.compose.runtime.MutableState isPrepared, androidx.compose.runtime.MutableState isEnded, androidx.compose.runtime.MutableState isSeeking, androidx.compose.runtime.MutableState wasPlaying, androidx.compose.runtime.MutableIntState position, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.shouldPlay = shouldPlay;
        this.lifecycle = lifecycle;
        this.videoView = videoView;
        this.isPrepared = isPrepared;
        this.isEnded = isEnded;
        this.isSeeking = isSeeking;
        this.wasPlaying = wasPlaying;
        this.position = position;
    }
}
