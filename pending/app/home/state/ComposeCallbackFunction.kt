/*
 * Adapts three unrelated Compose callbacks to one (Any?) -> Any? type. Each public constructor
 * stores its arguments in the eight untyped fields with a fixed kind, and invoke casts them back
 * and acts on that kind. Kind 0 resumes a VideoView when the lifecycle resumes, kind 1 forwards a
 * transition scope and stored specs to NavHostKt.d, and kind 2 saves a chosen Gender through
 * IdleLauncher. The primary constructor is private, so only these three kinds exist. The field
 * each argument lands in follows the constructor's positional mapping, and invoke must mirror it
 * exactly.
 */
package app.home.state

import android.content.Context
import android.widget.VideoView
import androidx.collection.MutableObjectFloatMap
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.NavHostKt
import androidx.navigation.internal.a_2
import app.keyboard.ui.TaskRunner
import app.settings.backup.Gender
import app.settings.backup.SettingsRepository
import app.skin.ActionCallback
import app.ui2.StateSetterLambda
import app.ui3.IdleLauncher
import app.ui3.PageCloseAction
import app.ui3.SaveFailureToast
import com.valmetia.newime.feature.home.VoiceTutorialPauseEffect

/**
 * Compose 回调适配器：保存回调所需的引用，并在 invoke(receiver) 时按种类转发。
 */
class ComposeCallbackFunction private constructor(
    val kind: Int,
    val target: Any?,
    val source: Any?,
    val option: Any?,
    val holder: Any?,
    val tracker: Any?,
    val input: Any?,
    val output: Any?,
) : (Any?) -> Any? {
    /** LifecycleResumeEffect 回调：恢复视频播放，并返回暂停时的处理对象。 */
    constructor(
        videoView: VideoView,
        state: State<*>,
        enabled: MutableState<*>,
        completed: MutableState<*>,
        position: MutableIntState,
        paused: MutableState<*>,
        wasPaused: MutableState<*>,
    ) : this(0, videoView, state, enabled, completed, position, paused, wasPaused)

    /** NavHost 内容切换动画回调。 */
    constructor(
        floatMap: MutableObjectFloatMap<*>,
        navigator: ComposeNavigator,
        enterSpec: (Any?) -> Any?,
        exitSpec: (Any?) -> Any?,
        sizeSpec: (Any?) -> Any?,
        state: State<*>,
        stateFlag: MutableState<*>,
    ) : this(1, floatMap, state, stateFlag, navigator, sizeSpec, enterSpec, exitSpec)

    /** 性别选择回调。 */
    constructor(
        launcher: IdleLauncher,
        repository: SettingsRepository,
        route: String,
        controller: NavHostController,
        context: Context,
        closeAction: PageCloseAction,
        stateSetter: StateSetterLambda,
    ) : this(2, launcher, repository, route, controller, stateSetter, context, closeAction)

    /**
     * The type of p1 depends on kind: a LifecycleResumePauseEffectScope, an
     * AnimatedContentTransitionScope or a Gender; a mismatched argument throws ClassCastException
     * at the first cast.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as LifecycleResumePauseEffectScope
                val videoView = target as VideoView
                val state = source as State<*>
                val enabled = option as MutableState<*>
                val completed = holder as MutableState<*>
                val position = tracker as MutableIntState
                val paused = input as MutableState<Boolean>
                val wasPaused = output as MutableState<Boolean>
                run {
                    // Playback resumes only when both state and enabled hold true and
                    // StateFlags.read(completed) is false; otherwise nothing is started, but the
                    // pause effect below is still returned.
                    if (state.value as Boolean && enabled.value as Boolean && !StateFlags.read(completed)) {
                        // A position of 0 or less skips the seek; a value of 4200 seeks to 4200 ms
                        // before start.
                        if (position.intValue > 0) videoView.seekTo(position.intValue)
                        videoView.start()
                        // Records in wasPaused the paused value as it stood when playback resumed.
                        wasPaused.value = paused.value
                    }
                    return VoiceTutorialPauseEffect(
                        scope,
                        videoView,
                        paused,
                        completed,
                        position,
                        wasPaused,
                    )
                }
            }

            1 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
                val navigator = holder as ComposeNavigator
                val state = source as State<*>
                val stateFlag = option as MutableState<*>
                // The constructor put sizeSpec in tracker, enterSpec in input and exitSpec in
                // output, so the lambdas reach NavHostKt.d in enterSpec, exitSpec, sizeSpec order;
                // both mappings must change together.
                return NavHostKt.d(target as MutableObjectFloatMap<*>, navigator, input as (Any?) -> Any?, output as (Any?) -> Any?, tracker as (Any?) -> Any?, state, stateFlag, scope)
            }

            else -> {
                val launcher = target as IdleLauncher
                val repository = source as SettingsRepository
                // Route, controller, context and close action feed the ActionCallback, the state
                // setter feeds the failure toast, and the TaskRunner carries the repository and
                // the Gender taken from p1.
                launcher.launchIfIdle(
                    TaskRunner(22, repository, p1 as Gender),
                    ActionCallback(option as String, holder as NavHostController, repository, input as Context, output as PageCloseAction, 9),
                    SaveFailureToast(tracker as StateSetterLambda, 0),
                    a_2(25),
                )
                return Unit
            }
        }
    }
}
