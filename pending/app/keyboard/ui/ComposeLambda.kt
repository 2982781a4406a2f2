/*
 * Packs many small composable bodies and a few plain callbacks into one function object whose
 * integer kind picks the branch run by invoke. For composable kinds, invoke reads its second and
 * third arguments as the composer and change flags and hands them to runContent. The first
 * argument is used only by some kinds, as a layout scope or a dismiss callback. Each branch casts
 * payload and extra to the types it expects, so the kind chosen at construction must match what
 * was stored.
 */
package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavType
import androidx.navigation.serialization.RouteBuilder
import androidx.navigation.serialization.RouteSerializerKt

import app.ime.R
import app.ui3.LaunchDecision
import common.PhotoReadFailure
import common.dialogActionColor
import common.dialogBodyColor
import common.feedbackClickable
import components.EmptyState
import components.ErrorState
import components.FeedbackLevel
import components.IntSliderState
import core.Request
import core.RequestTracker
import designsystem.appColors
import h5.H5Error
import h5.H5ErrorCode
import keyboard.ActionLambda
import keyboard.ToolbarState
import mine.LoginState
import mine.MineHeader
import mine.MineLink
import mine.MineState
import palette.Palette
import photo.DialogActionLambda
import preferences.ImeSettings
import settings.SettingsSlider
import settings.SettingsSwitch
import tutorial.TutorialDetailState
import typography.lineHeightFor

/** Composable contents and cancellation callbacks in one class; [kind] selects the body. */
class ComposeLambda(
    val kind: Int,
    val payload: Any?,
    val extra: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Reorders its arguments so that value becomes payload and function becomes extra.
     */
    constructor(function: Function0<*>, value: f3.e_2, kind: Int) : this(kind, value, function)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Kinds 6, 7 and 12 and every kind above 14 or below 0 run without a composer. Only kind
        // 12 returns something other than Unit.
        when (kind) {
            0 -> runContent(p2, p3) {
                // Only the list size is read, so the effect restarts when items are added or
                // removed, not when an item changes in place.
                val size = (payload as List<*>).size
                val onCountChange = extra as Function0<*>
                // Keying remember on the callback keeps the same effect block across
                // recompositions and builds a new one only when a different callback arrives.
                val effect = remember(onCountChange) { ScopeLaunch(onCountChange, null) }
                // The remembered block is what LaunchedEffect runs. With size as the key, a list
                // growing from 3 to 4 items cancels the running block and launches it again.
                LaunchedEffect(size, effect)
                // The 1dp spacer is the only visible output of this branch.
                Spacer(Modifier.height(1.dp))
            }
            1 -> runContent(p2, p3) {
                // Counts toolbar items in the same way as kind 0. The effect restarts only when
                // the item count changes.
                val size = (payload as ToolbarState).items.size
                val onCountChange = extra as Function1<*, *>
                val effect = remember(onCountChange) { ToolbarScopeLaunch(onCountChange, null) }
                LaunchedEffect(size, effect)
                Spacer(Modifier.width(1.dp))
            }
            2 -> runContent(p2, p3) {
                // The stored composable is centered in a box that fills all the space it is given.
                val content = payload as @Composable () -> Unit
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    content()
                }
            }
            3 -> runContent(p2, p3) {
                Text(
                    text = if ((payload as LoginState).isSubmitting) "提交中" else extra as String,
                    fontSize = 24.sp,
                    lineHeight = 24.sp,
                )
            }
            4 -> runContent(p2, p3) {
                MineLink("隐私政策", extra as () -> Unit)
                // The separator color is taken from the app palette and is not a theme color, so
                // the dot can follow a palette separate from the Material scheme.
                val separatorColor = Color((appColors().palette as Palette).separator)
                Text(
                    text = "·",
                    color = separatorColor,
                    fontSize = 14.sp,
                    lineHeight = lineHeightFor(14.sp),
                )
                // Here payload is the second link's click handler, not state, so the two links
                // take their callbacks from opposite fields.
                MineLink("个人信息清单", payload as () -> Unit)
            }
            5 -> runContent(p2, p3) {
                // The first argument is the enclosing BoxWithConstraints scope, which supplies
                // both the alignment and maxWidth.
                val box = p1 as BoxWithConstraintsScope
                val state = payload as MineState
                val onNavigate = extra as Function1<*, *>
                // The header click is wrapped once per navigation callback, so MineHeader gets a
                // stable handler.
                val onHeaderClick = remember(onNavigate) { CallbackLambda(onNavigate, 9) }
                MineHeader(state.avatarIndex, state.nickname, onHeaderClick, null)
                val painter = painterResource(R.drawable.figma_mine_curve)
                // The curve is pinned to the bottom center of the box and pushed 43dp lower, so
                // part of it hangs below the box.
                val positionedModifier = with(box) { Modifier.align(Alignment.BottomCenter) }.offset(y = 43.dp)
                Image(
                    painter,
                    null,
                    positionedModifier.requiredWidth(32.dp + box.maxWidth).aspectRatio(5.681818f),
                    contentScale = ContentScale.FillWidth,
                )
            }
            6 -> {
                (payload as P3.f).unlock(extra)
            }
            // The value is written with the set call before unlock is called with that same value.
            7 -> {
                val unlockEvent = extra as P3.b
                val session = payload as P3.f
                P3.f.i.set(session, unlockEvent.b)
                session.unlock(unlockEvent.b)
            }
            8 -> runContent(p2, p3) {
                Text("历史记录", style = MaterialTheme.typography.titleMedium)
                // Both the slider and the caption read current.intValue, so they show the same
                // number during a drag.
                val glossarySettings = payload as IntSliderState
                val maxEntries = glossarySettings.current.intValue
                // The slider spans 10 to 110. The step size comes from the state object.
                val valueRange = 10f..110f
                val historyEnabled = (extra as ImeSettings).clipboardHistoryEnabled
                // Remembering the update and commit references keyed on the state keeps the
                // slider's callbacks stable until a different state object is supplied.
                val onValueChange = remember(glossarySettings) { glossarySettings::update }
                val onValueChangeFinished = remember(glossarySettings) { glossarySettings::commit }
                SettingsSlider(
                    maxEntries,
                    valueRange,
                    onValueChange,
                    historyEnabled,
                    onValueChangeFinished,
                    glossarySettings.stepSize,
                )
                // The caption is rebuilt from the current value on every recomposition, not from
                // the committed setting.
                Text(
                    text = "最多保留 " + glossarySettings.current.intValue + " 条",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            9 -> runContent(p2, p3) {
                Text("侧边符号", style = MaterialTheme.typography.titleMedium)
                val settings = payload as ImeSettings
                val candidatePanelSettings = settings.sidebarEnabled
                val onSettingChange = extra as Function3<*, *, *, *>
                // Keyed on both the callback and the settings object, so a new settings instance
                // yields a new handler that closes over the latest values.
                val onCheckedChange = remember(onSettingChange, settings) {
                    ActionLambda(25, onSettingChange, settings)
                }
                SettingsSwitch("启用侧边栏", candidatePanelSettings, onCheckedChange)
                Text(
                    text = "设置键盘侧边栏使用的符号。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            10 -> runContent(p2, p3) {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 68.dp).padding(horizontal = 16.dp, vertical = 20.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only this one voice id maps to a speaker picture. Every other id falls back
                    // to the volume icon.
                    val avatarResId = when ((payload as String)) {
                        "cloud:x4_yezi" -> R.drawable.voice_speaker_female
                        else -> null
                    }
                    // Both the picture and the icon are 28dp, so the row keeps the same layout
                    // whichever one is shown.
                    if (avatarResId != null) {
                        Image(
                            painterResource(avatarResId),
                            null,
                            Modifier.size(28.dp).clip(CircleShape),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        Icon(
                            Icons.AutoMirrored.Rounded.VolumeUp,
                            null,
                            Modifier.size(28.dp),
                            tint = appColors().textPrimary,
                        )
                    }
                    Text(
                        text = extra as String,
                        modifier = Modifier.padding(start = 12.dp),
                        color = appColors().textPrimary,
                        fontSize = 16.sp,
                        lineHeight = 22.sp,
                    )
                }
            }
            11 -> runContent(p2, p3) {
                val state = payload as TutorialDetailState
                // Loading and Loaded draw nothing in this slot. Only the failure and not-found
                // states draw a message, and both use extra as their action callback.
                when (state) {
                    TutorialDetailState.Loading -> Unit
                    is TutorialDetailState.Failed -> ErrorState("教程详情加载失败", state.message, extra as () -> Unit)
                    TutorialDetailState.NotFound -> EmptyState(
                        "教程不存在或已下架",
                        extra as () -> Unit,
                        subtitle = "请刷新后重试",
                    )
                    is TutorialDetailState.Loaded -> Unit
                }
            }
            12 -> {
                // Here the three arguments are an Int, a String and a NavType, not a composer and
                // flags. The call's result is returned straight to the caller.
                return RouteSerializerKt.a(
                    payload as Map<*, *>,
                    extra as RouteBuilder<*>,
                    p1 as Int,
                    p2 as String,
                    p3 as NavType<*>,
                )
            }
            13 -> runContent(p2, p3) {
                // The first argument is the dismiss callback, which is passed into the retry
                // action together with the retry handler.
                val dismissAfterExit = p1 as Function1<*, *>
                // The width is limited to 311dp, and the content scrolls vertically when the
                // message is taller than the screen. The padding comes after background and
                // scroll, so it sits inside the rounded card and scrolls with the content.
                Column(
                    Modifier
                        .widthIn(max = 311.dp)
                        .fillMaxWidth()
                        .background(appColors().dialogBackground, RoundedCornerShape(20.dp))
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 15.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    val contentColor = appColors().textPrimary
                    Text(
                        text = "识别失败",
                        color = contentColor,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 28.sp,
                    )
                    Text(
                        text = (payload as PhotoReadFailure).message,
                        modifier = Modifier.fillMaxWidth(),
                        color = dialogBodyColor(),
                        fontSize = 18.sp,
                        lineHeight = 28.sp,
                    )
                    // Clipping before the background gives rounded corners to both the fill and
                    // the click feedback added later.
                    val buttonModifier = Modifier
                        .padding(top = 4.dp)
                        .fillMaxWidth()
                        .heightIn(min = 58.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(appColors().buttonBackground)
                    val onRetry = extra as Function0<*>
                    // Rebuilt only when the dismiss or retry callback changes, so recomposition
                    // keeps the same click handler.
                    val onRetryClick = remember(dismissAfterExit, onRetry) {
                        DialogActionLambda(dismissAfterExit, onRetry, 9)
                    }
                    Text(
                        text = "重新操作",
                        modifier = buttonModifier
                            .feedbackClickable(FeedbackLevel.MEDIUM, onClick = onRetryClick)
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        color = dialogActionColor(),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = 26.sp,
                    )
                }
            }
            14 -> runContent(p2, p3) {
                // A null error gives a null code, and then the launch decision alone picks the
                // message.
                val code = (extra as H5Error?)?.code
                val launchDecision = payload as LaunchDecision
                Text(
                    text = when {
                        // Checks run top to bottom and the first match wins. For example, code
                        // PRIVACY_REQUIRED with decision ORIGIN_DENIED shows the untrusted-address
                        // text.
                        code == H5ErrorCode.ORIGIN_DENIED || launchDecision == LaunchDecision.ORIGIN_DENIED ->
                            "内容地址不受信任"
                        code == H5ErrorCode.PRIVACY_REQUIRED || launchDecision == LaunchDecision.PRIVACY_REQUIRED ->
                            "请先同意隐私协议"
                        // The profile case has no matching error code and is chosen only from the
                        // launch decision.
                        launchDecision == LaunchDecision.PROFILE_DENIED -> "当前页面未授权使用 App 功能"
                        code == H5ErrorCode.BRIDGE_UNAVAILABLE || launchDecision == LaunchDecision.BRIDGE_DISABLED ->
                            "当前设备暂不支持该页面"
                        else -> "页面运行异常，请返回后重试"
                    },
                    color = MaterialTheme.colorScheme.error,
                )
            }
            else -> {
                (payload as RequestTracker).cancel(extra as Request)
            }
        }
        // The value returned for every kind except 12.
        return Unit
    }
}

/**
 * Runs [content] with the caller's composer, as the body of a composable lambda would run.
 * Only the force bit of [changed] is passed on, since the other bits describe the caller's parameters.
 */
@Suppress("UNCHECKED_CAST")
private fun runContent(composer: Any?, changed: Any?, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(composer as Composer, (changed as Int) and 1)
}
