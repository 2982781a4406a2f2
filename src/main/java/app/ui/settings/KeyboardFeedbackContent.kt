/*
 * Builds the sound and vibration page: two toggles, each with a slider shown below it while
 * enabled, plus a three-way choice of key press animation. Feedback changes go through
 * setFeedback, which gets both the volume and the vibration amplitude on every call. Animation
 * changes go through setKeyboardPressAnimation with an enabled flag and a light-style flag. Slider
 * positions live in saveable local state while dragging and are sent only when a drag finishes.
 */
package app.ui.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.settings.backup.UserSettings
import app.ui2.appPageScaffold
import kotlin.math.roundToInt

@Composable
fun KeyboardFeedbackScreen(
    settings: UserSettings,
    onBack: () -> Unit,
    setFeedback: (Int, Int) -> Unit,
    setKeyboardPressAnimation: (Boolean, Boolean) -> Unit,
    modifier: Modifier
) {
    // Starts from the saved volume, or 20 when that is zero or negative, so the slider never opens
    // at 0. rememberSaveable keeps the value across recreation, but the initializer does not
    // re-read settings afterwards.
    val soundVolume = rememberSaveable {
        mutableStateOf(settings.soundVolume.takeIf { it > 0 } ?: 20)
    }
    // Same rule, with 3 as the fallback amplitude.
    val vibrationAmplitude = rememberSaveable {
        mutableStateOf(settings.vibrationAmplitude.takeIf { it > 0 } ?: 3)
    }
    appPageScaffold(
        title = "震动音效",
        onBack = onBack,
        modifier = modifier,
        contentPadding = PaddingValues(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 20.dp),
    ) {
        toggleGroupCard {
            // Turning sound on restores the saved volume, or 20 if it is not positive. Turning it
            // off sends 0. The vibration amplitude is passed through unchanged.
            ToggleRow(
                title = "按键声",
                checked = settings.keySoundEnabled,
                onCheckedChange = { enabled ->
                    setFeedback(if (enabled) (if (settings.soundVolume <= 0) 20 else settings.soundVolume) else 0, settings.vibrationAmplitude)
                }
            )
            if (settings.keySoundEnabled) {
                // Dragging only updates soundVolume; the value is sent when the drag finishes.
                // Rounding maps the 0..40 track to whole steps, so 12.4 becomes 12, and dragging
                // to 0 commits 0.
                SliderRow(
                    title = "",
                    value = "${soundVolume.value}",
                    sliderValue = soundVolume.value.toFloat(),
                    valueRange = 0f..40f,
                    onValueChange = { soundVolume.value = it.roundToInt() },
                    onValueChangeFinished = {
                        setFeedback(if (settings.keySoundEnabled) soundVolume.value else 0, settings.vibrationAmplitude)
                    }
                )
            }
            GroupDivider()
            // Mirrors the sound toggle: on restores the saved amplitude or 3, off sends 0, and the
            // volume is passed through.
            ToggleRow(
                title = "震动反馈",
                checked = settings.keyVibrationEnabled,
                onCheckedChange = { enabled ->
                    setFeedback(settings.soundVolume, if (enabled) (if (settings.vibrationAmplitude <= 0) 3 else settings.vibrationAmplitude) else 0)
                }
            )
            if (settings.keyVibrationEnabled) {
                // A 0..4 range with rounding gives five settings, 0 through 4.
                SliderRow(
                    title = "",
                    value = "${vibrationAmplitude.value}",
                    sliderValue = vibrationAmplitude.value.toFloat(),
                    valueRange = 0f..4f,
                    onValueChange = { vibrationAmplitude.value = it.roundToInt() },
                    onValueChangeFinished = {
                        setFeedback(settings.soundVolume, if (settings.keyVibrationEnabled) vibrationAmplitude.value else 0)
                    }
                )
            }
        }
        section("按键动画", "KEY ANIMATION") {
            SettingsOptionGroup {
                // The three rows are mutually exclusive: enabled with the dark style, enabled with
                // the light style, or disabled.
                SelectionRow("深色渐变", selected = settings.keyPressAnimationEnabled && !settings.keyPressAnimationLightThemeStyle) {
                    setKeyboardPressAnimation(true, false)
                }
                GroupDivider()
                SelectionRow("浅色渐变", selected = settings.keyPressAnimationEnabled && settings.keyPressAnimationLightThemeStyle) {
                    setKeyboardPressAnimation(true, true)
                }
                GroupDivider()
                // Turning animation off keeps the stored light-style flag instead of resetting it.
                SelectionRow("无动画", selected = !settings.keyPressAnimationEnabled) {
                    setKeyboardPressAnimation(false, settings.keyPressAnimationLightThemeStyle)
                }
            }
        }
        Spacer(Modifier.height(0.dp))
    }
}
