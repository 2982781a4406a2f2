/*
 * Builds one of two callbacks from a single class, chosen by tag. Tag 0 turns a Context into a
 * VideoView and publishes it through a state. Tag 2 stores a reward-ad action handler in a
 * controller and returns a RewardAdDisposable. Both public constructors go through the private
 * one, so tag is only ever 0 or 2.
 */
package app.ui2

import android.content.Context
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import app.ads.AdController
import app.ads.PendingRewardStore
import com.valmetia.newime.app.ad.`TaskRewardAdControllerKt$rememberTaskRewardAdLauncher$lambda$22$0$$inlined$onDispose$1` as RewardAdDisposable
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The fields are shared slots whose names fit tag 0 only. Tag 2 stores other values in them,
 * so each branch must cast a slot back to the type its constructor stored.
 */
class VideoPlayerLambda private constructor(
    val tag: Int,
    val filePath: Any,
    val lifecycleOwner: Any,
    val isPlaying: MutableState<*>,
    val needsFadeIn: MutableState<*>,
    val errorId: Any,
    val hasRenderedFrame: State<*>,
    val videoView: State<*>,
    val playbackPosition: Any,
) : Function1<Any?, Any?> {
    constructor(
        filePath: String,
        lifecycleOwner: Lifecycle,
        isPlaying: MutableState<*>,
        needsFadeIn: MutableState<*>,
        playbackPosition: MutableIntState,
        hasRenderedFrame: MutableState<*>,
        errorId: MutableState<*>,
        videoView: MutableState<*>,
    ) : this(0, filePath, lifecycleOwner, isPlaying, needsFadeIn, errorId, hasRenderedFrame, videoView, playbackPosition)

    /**
     * Arguments go into slots out of order: adManager into filePath, adState into lifecycleOwner,
     * displayAd into errorId, lastIdleResetTime into videoView, and bannerAd into
     * playbackPosition. mineAd, videoAd and currencyPreference go into isPlaying, needsFadeIn and
     * hasRenderedFrame.
     */
    constructor(
        adManager: AdController,
        adState: MutableStateFlow<*>,
        displayAd: MutableStateFlow<*>,
        lastIdleResetTime: State<*>,
        bannerAd: PendingRewardStore,
        mineAd: MutableState<*>,
        videoAd: MutableState<*>,
        currencyPreference: MutableState<*>,
    ) : this(2, adManager, adState, mineAd, videoAd, displayAd, currencyPreference, lastIdleResetTime, bannerAd)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(param: Any?): Any {
        when (tag) {
            0 -> {
                val context = param as Context
                val videoView = VideoView(context)
                val controller = MediaController(context)
                controller.setAnchorView(videoView)
                videoView.setMediaController(controller)
                // Both listeners are registered before setVideoPath, so they are in place when the
                // view reports preparation or an error.
                videoView.setOnPreparedListener(
                    VideoPreparedListener(
                        videoView,
                        lifecycleOwner as Lifecycle,
                        isPlaying,
                        needsFadeIn,
                        playbackPosition as MutableIntState,
                        hasRenderedFrame as MutableState<*>,
                        errorId as MutableState<*>,
                    )
                )
                videoView.setOnErrorListener(VideoErrorListener(needsFadeIn, isPlaying))
                videoView.setVideoPath(filePath as String)
                (this.videoView as MutableState<Any?>).value = videoView
                // The view is written into the shared state before being returned, so readers of
                // that state get the same instance this factory produces.
                return videoView
            }

            else -> {
                // param is ignored here; these casts undo the ad constructor's slot mapping and
                // throw if a slot holds another type.
                val rewardState = lifecycleOwner as MutableStateFlow<*>
                val loadState = errorId as MutableStateFlow<*>
                val handler = ActionHandler(
                    rewardState,
                    loadState,
                    videoView,
                    playbackPosition as PendingRewardStore,
                    17,
                )
                val controller = filePath as AdController
                controller.dispatchState.set(handler)
                // The disposable gets the controller, both flows and the mineAd, videoAd and
                // currencyPreference states, which the handler does not receive.
                return RewardAdDisposable(
                    controller,
                    rewardState,
                    loadState,
                    isPlaying,
                    needsFadeIn,
                    hasRenderedFrame as MutableState<*>,
                )
            }
        }
    }
}
