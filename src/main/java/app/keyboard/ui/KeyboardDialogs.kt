/*
 * Shows full-screen dialogs above the keyboard and a dialog for picking the voice input language.
 * FullScreenDialogOverlay stacks a dimmed tap-to-dismiss mask (FullScreenOverlayContent) under the
 * caller's dialog content, and each layer has its own enter and exit animation.
 * VoiceLanguageDialog builds its list from voiceLanguageOptions and lays it out inside an AppPanel
 * card. The card swallows taps, so only a tap on the mask outside it reaches onMaskClick. Choosing
 * a row reports the language straight away but leaves the dialog open; only the close text or the
 * mask dismisses it.
 */
package app.keyboard.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ggdfwl.imezmsrf.R

/** 全屏叠层统一管理显示/退出动画。 */

@Composable
fun FullScreenDialogOverlay(
    visible: Boolean,
    minHeight: Float,
    keyboardSurfaceHeightPx: () -> Float?,
    onMaskClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The mask is composed first and the content second, so the content is drawn above the mask
    // and takes taps before it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The mask only fades: in over 100 ms and out over 120 ms.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(tween(durationMillis = 100, delayMillis = 0, easing = LinearEasing)),
            exit = fadeOut(tween(durationMillis = 120, delayMillis = 0, easing = LinearEasing)),
        ) {
            // The height lambda is passed on unread, so FullScreenOverlayContent reads the
            // keyboard height when it composes.
            FullScreenOverlayContent(
                onMaskClick = onMaskClick,
                keyboardSurfaceHeightPx = keyboardSurfaceHeightPx,
                minHeight = minHeight,
            )
        }
        // The content fades in over 160 ms and grows from 86% over 240 ms, both after a 30 ms
        // delay, so it settles just after the mask. On exit it fades and shrinks to 96% in 120 ms,
        // the same time as the mask, so both layers leave together.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(tween(160, 30, LinearOutSlowInEasing)) +
                scaleIn(tween(240, 30, FastOutSlowInEasing), initialScale = 0.86f),
            exit = fadeOut(tween(120, 0, FastOutLinearInEasing)) +
                scaleOut(tween(120, 0, FastOutLinearInEasing), targetScale = 0.96f),
        ) {
            // The caller's dialog is placed as given; it must position itself, as
            // VoiceLanguageDialog does by centring its panel.
            content()
        }
    }
}

@Composable
fun VoiceLanguageDialog(
    current: String,
    configured: List<String>,
    onLanguageSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The option list is rebuilt only when current or configured changes.
    val options = remember(current, configured) { voiceLanguageOptions(current, configured) }
    // The local selection follows a tap at once. It goes back to current only when the caller
    // passes a different current value.
    var selectedLanguage by remember(current) { mutableStateOf(current) }
    BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The panel keeps a 24 dp margin on each side, within 300 to 540 dp. The minimum is
        // applied last, so it wins on narrow screens: at a 400 dp maxWidth the panel is 352 dp, at
        // 320 dp it is 300 dp (no margin left), and at 700 dp it is 540 dp.
        val panelWidth = (maxWidth - 48.dp).coerceAtMost(540.dp).coerceAtLeast(300.dp)
        AppPanel(
            modifier = Modifier.width(panelWidth),
            paddingStart = 24.dp,
            paddingTop = 18.dp,
            paddingEnd = 24.dp,
            paddingBottom = 20.dp,
        ) {
            BasicText(
                text = "语音语言",
                style = TextStyle(AppColors.TextPrimary, 20.sp, FontWeight.SemiBold),
                maxLines = 1,
            )
            Spacer(Modifier.height(16.dp))
            Box(Modifier.fillMaxWidth().height(1.dp).background(AppColors.Border))
            Spacer(Modifier.height(12.dp))
            // The list can only be empty when configured has no non-blank entry, because
            // voiceLanguageOptions adds current only beside at least one configured language.
            if (options.isEmpty()) {
                BasicText(
                    text = "当前语言没有可用的语音识别选项",
                    style = TextStyle(AppColors.TextSecondary, 16.sp, FontWeight.Normal),
                    maxLines = 1,
                )
            } else {
                options.forEachIndexed { index, option ->
                    val selected = option == selectedLanguage
                    // The interaction source is remembered by the row's position in the loop, so
                    // it belongs to a position and not to a language.
                    val interaction = remember { MutableInteractionSource() }
                    val pressed by interaction.collectIsPressedAsState()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .background(when { pressed -> AppColors.TopbarItemPressedBackground; selected -> AppColors.TopbarItemSelectedBackground; else -> AppColors.TopbarItemBackground })
                            .clickable(interactionSource = interaction, indication = null) {
                                // The row is marked before the caller is told, and the dialog
                                // stays open. The caller decides whether to close it or pass a new
                                // current.
                                selectedLanguage = option
                                onLanguageSelected(option)
                            }
                            .padding(horizontal = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BasicText(
                            text = voiceLanguageLabel(option),
                            modifier = Modifier.weight(1f),
                            style = TextStyle(if (selected) AppColors.TopbarSettingsFilledIcon else AppColors.TextPrimary, 18.sp, if (selected) FontWeight.SemiBold else FontWeight.Normal),
                            maxLines = 1,
                        )
                        VoiceLanguageIndicator(selected)
                    }
                    // Separators go only between rows: three options get two lines.
                    if (index < options.lastIndex) {
                        Spacer(Modifier.height(1.dp).fillMaxWidth().background(AppColors.TopbarItemBackground))
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(Modifier.fillMaxWidth().height(36.dp), verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f))
                // This close text is the dialog's own dismiss; onDismiss is only called here.
                BasicText(
                    text = "关闭",
                    modifier = Modifier.clickable(onClick = onDismiss).padding(horizontal = 14.dp, vertical = 8.dp),
                    style = TextStyle(AppColors.TopbarEmojiTabSelectedText, 16.sp, FontWeight.SemiBold),
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun VoiceLanguageIndicator(selected: Boolean) {
    Image(
        painter = painterResource(
            if (selected) R.drawable.redesign_keyboard_language_selected
            else R.drawable.redesign_keyboard_language_unselected,
        ),
        contentDescription = if (selected) "已选择" else null,
        modifier = Modifier.size(26.dp),
    )
}

/** The dimmed mask under a dialog: at least minHeight dp, or the keyboard's height when that is taller; a tap on it dismisses. */
@Composable
fun FullScreenOverlayContent(onMaskClick: () -> Unit, keyboardSurfaceHeightPx: () -> Float?, minHeight: Float) {
    // A null keyboard height counts as 0, so minHeight is used. At density 3, a 900 px keyboard is
    // 300 dp, which is taller than a 260 dp minHeight, so the mask is 300 dp high.
    val keyboardHeight = with(LocalDensity.current) { (keyboardSurfaceHeightPx() ?: 0f).toDp() }
    Box(
        Modifier.fillMaxWidth().height(max(minHeight.dp, keyboardHeight)).background(Color(0x66000000))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onMaskClick),
    )
}

/** A dialog's panel: a white rounded card, which keeps taps from the mask under it, whose content is laid out in a column within the given padding. */
@Composable
fun AppPanel(modifier: Modifier, paddingStart: Dp, paddingTop: Dp, paddingEnd: Dp, paddingBottom: Dp, content: @Composable ColumnScope.() -> Unit) {
    // The background and tap detector come before the padding, so the white card and the
    // tap-swallowing area both take in the padding.
    Column(
        modifier.background(Color.White, RoundedCornerShape(16.dp))
            .pointerInput(Unit) { detectTapGestures {} }
            .padding(paddingStart, paddingTop, paddingEnd, paddingBottom),
        content = content,
    )
}

/** The languages the dialog offers: the configured ones (blank and repeated names left out), with the current one first when it is not among them. */
fun voiceLanguageOptions(current: String, configured: List<String>): List<String> {
    val languages = configured.filter { it.isNotBlank() }.distinct()
    // Example: current "en" with configured ["zh", "", "zh"] gives ["en", "zh"]. Current "zh"
    // gives ["zh"]. Any current with configured [""] gives [].
    return if (languages.isEmpty() || current.isBlank() || current in languages) languages else listOf(current) + languages
}

/** The configured language names are shown as they are. */
fun voiceLanguageLabel(language: String): String = language
