/*
 * Wraps a VideoView for two callbacks: kind 1 starts playback on lifecycle resume and returns the
 * pause effect, and any other kind returns the stored view itself whatever p1 is.
 */
package app.home.state

import android.widget.VideoView
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import com.valmetia.newime.app.SettingsGuidePauseEffect

/**
 * VideoView 相关的一元回调：按 Context 返回视频控件，或在 LifecycleResumeEffect 中开始播放。
 */
class VideoViewFunction(
    val videoView: VideoView,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        1 -> {
            val scope = p1 as LifecycleResumePauseEffectScope
            videoView.start()
            SettingsGuidePauseEffect(scope, videoView)
        }

        else -> videoView
    }
}
