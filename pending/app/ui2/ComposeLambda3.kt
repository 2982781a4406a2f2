/*
 * Renders one of several composables chosen by tag, reading its inputs from the untyped state,
 * callback and data fields through casts that must match that tag. invoke forwards the Composer
 * and change flags to Content through the content lambda. Tags 0, 3 and 4 draw clickable text or
 * account widgets. Tags 1 and 2 first apply a window effect for the dialog window that hosts the
 * view. The fallback paints a status-bar-height strip whose color depends on the route.
 */
package app.ui2

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowProvider
import designsystem.ColorBlend
import designsystem.LineHeights
import app.ui.ThemeLocals
import mine.MineAccountContent
import feature.mine.ui.MineAccountScreensKt
import mine.MineUiState
import palette.Palette
import shared.OffsetLambda
import theme.AppTheme

class ComposeLambda3(
    val tag: Int,
    val state: Any?,
    val callback: Any?,
    val data: Any?
) : Function2<Composer, Int, Unit> {
    /**
     * Fixes tag 1, storing the transition state, the guide content as data and the dismiss handler
     * as callback.
     */
    constructor(state: MutableTransitionState<Boolean>, data: ComposableLambda, callback: Function1<*, *>) : this(
        1,
        state,
        callback,
        data
    )

    // Composable body; the Compose compiler turns it into a (Composer, Int) function
    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun Content() {
        when (tag) {
            0 -> {
                val text = state as AnnotatedString
                val style = TextStyle(
                    color = Palette.colors().textColor,
                    fontSize = 18.sp,
                    lineHeight = LineHeights.scaled(18.sp, 1.4f)
                )
                val firstHandler = callback as Function1<*, *>
                val secondHandler = data as Function1<*, *>
                // Keyed on the text and both handlers, so the click lambda is rebuilt only when
                // one of them changes.
                val onClick = remember(text, firstHandler, secondHandler) {
                    AnnotationClickLambda(text, firstHandler, secondHandler, 0)
                }
                // ClickableText passes the offset of the clicked character to onClick.
                ClickableText(
                    text = text,
                    modifier = Modifier.fillMaxWidth(),
                    style = style,
                    onClick = onClick as (Int) -> Unit
                )
            }

            1 -> {
                // Outside a dialog the parent is not a DialogWindowProvider, so window is null and
                // is still passed to the effect.
                val provider = LocalView.current.parent as? DialogWindowProvider
                val window = provider?.window
                val windowEffect = remember(window, true) {
                    AutomaticAnnouncementSession(window, 0)
                }
                // SideEffect runs the remembered effect after every successful composition, not
                // only when window changes.
                SideEffect(windowEffect as () -> Unit)
                // Enter and exit both take 300 ms and use separately remembered OffsetLambda(1)
                // instances for the slide offset.
                val enter = slideInVertically(tween(300), remember { OffsetLambda(1) } as (Int) -> Int)
                val exit = slideOutVertically(tween(300), remember { OffsetLambda(1) } as (Int) -> Int)
                val guideContent = data as ComposableLambda
                val dismissHandler = callback as Function1<*, *>
                // Wraps the guide content and dismiss handler in a remembered composable lambda,
                // so AnimatedVisibility reuses the same content across recompositions.
                val animatedContent = rememberComposableLambda(
                    -854775945,
                    true,
                    VoiceReadingGuideContentLambda(guideContent, dismissHandler, 1),
                )
                // Visibility follows the MutableTransitionState, so changing its target state from
                // outside animates the content in or out.
                AnimatedVisibility(
                    visibleState = state as MutableTransitionState<Boolean>,
                    modifier = Modifier.fillMaxSize(),
                    enter = enter,
                    exit = exit,
                    content = animatedContent as @Composable AnimatedVisibilityScope.() -> Unit,
                )
            }

            2 -> {
                val provider = LocalView.current.parent as? DialogWindowProvider
                val window = provider?.window
                // Unlike tag 1, this is keyed on window alone, and the effect is built with 1
                // instead of 0.
                val windowEffect = remember(window) {
                    AutomaticAnnouncementSession(window, 1)
                }
                SideEffect(windowEffect as () -> Unit)
                val targetBounds = state as Rect
                val onNext = callback as Function0<Unit>
                val ok = data as Function0<Unit>
                VoiceReadingGuideUi.GuideContent(targetBounds, onNext, ok)
            }

            3 -> {
                val mineAccountContent = state as MineAccountContent
                val string = callback as String
                val function0 = data as Function0<Unit>
                MineAccountScreensKt.LoginOption(mineAccountContent, string, function0)
            }

            4 -> {
                val accountActionButton = state as Function0<Unit>
                // Reading State.value here makes this branch recompose when loginSubmitting
                // changes.
                val loading = (data as State<MineUiState>).value.login.loginSubmitting
                val modifier = callback as Modifier.Companion
                MineAccountScreensKt.LoginButton(accountActionButton, loading, modifier)
            }

            else -> {
                val modifier = Modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars)
                // The route comes from state and falls back to callback only when state is null,
                // so callback must then hold a String.
                val route = state as String? ?: callback as String
                val appearance = ThemeLocals.localAppearance.current as AppTheme
                val header = appearance.header
                val colors = appearance.colors
                val appColors = colors.background
                // Status bar backdrop colored per route
                val converted = when (route) {
                    "home" -> ColorBlend.blend(header.primary, appColors, 44.0f)
                    "mine" -> ColorBlend.blend(header.secondary, appColors, 0.0f)
                    "page/{pageId}" -> {
                        // For the page route, data holds the page id. Only "login" selects
                        // loginColor, while null or any other id keeps the background.
                        val isLogin = (data as String?) == "login"
                        Color(if (isLogin) colors.loginColor else appColors)
                    }

                    "setup", "genderSetup", "settings/gender" -> Color(colors.colorSurface)
                    "tutorial" -> ColorBlend.blend(header.tertiary, appColors, 44.0f)
                    else -> Color(appColors)
                }
                // The Box has no content; it only paints the chosen color over the status bar
                // inset height set on modifier.
                Box(modifier.background(converted))
            }
        }
    }
}
