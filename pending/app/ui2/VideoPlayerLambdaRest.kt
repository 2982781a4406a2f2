package app.ui2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.model.ProfileViewModel
import feature.mine.ui.ProfileCallback
import feature.mine.ui.SubmitEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * VideoPlayerLambda's tag 1 split out of app/ui2/VideoPlayerLambda.kt: the login submit rests on
 * ProfileViewModel, which exists nowhere, and on a SubmitEffect of another form than the one in
 * pending/feature/mine/ui. Tags 0 (the video player) and 2 (the reward launcher's listener) are built.
 */
class VideoPlayerLambdaRest private constructor(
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
    /**
     * Slot order: inputText goes to isPlaying, inputImagePath to hasRenderedFrame, loginSuccess to
     * errorId, loginFailed to videoView, and loggedIn to playbackPosition.
     */
    constructor(
        scope: CoroutineScope,
        viewModel: ProfileViewModel,
        inputText: MutableState<*>,
        inputImagePath: State<*>,
        releaseLoading: MutableState<*>,
        loginSuccess: State<*>,
        loginFailed: State<*>,
        loggedIn: State<*>,
    ) : this(1, scope, viewModel, inputText, releaseLoading, loginSuccess, inputImagePath, loginFailed, loggedIn)

    override fun invoke(param: Any?): Any {
        when (tag) {
            1 -> {
                val profileCallback = param as ProfileCallback
                val effect = SubmitEffect(
                    profileCallback,
                    lifecycleOwner as ProfileViewModel,
                    isPlaying,
                    hasRenderedFrame,
                    needsFadeIn,
                    errorId as State<*>,
                    videoView,
                    playbackPosition as State<*>,
                )
                (filePath as CoroutineScope).launch(block = effect)
                // launch returns at once, so Unit comes back before the submit effect has run.
                return Unit
            }
        }
        return Unit
    }
}
