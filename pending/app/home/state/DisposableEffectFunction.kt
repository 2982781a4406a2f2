/*
 * Supplies a DisposableEffect's cleanup object: kind 0 yields VoiceTutorialDisposeEffect and any
 * other kind SettingsGuideDisposeEffect, each given the same VideoView and state.
 */
package app.home.state

import android.widget.VideoView
import androidx.compose.runtime.MutableState
import com.valmetia.newime.app.SettingsGuideDisposeEffect
import com.valmetia.newime.feature.home.VoiceTutorialDisposeEffect

/**
 * DisposableEffect 回调：按种类返回对应页面的 onDispose 清理对象。
 */
class DisposableEffectFunction(
    val videoView: VideoView,
    val state: MutableState<*>,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> VoiceTutorialDisposeEffect(videoView, state)
        else -> SettingsGuideDisposeEffect(videoView, state)
    }
}
