package app.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.settings.backup.SpeechSpeakerCatalog
import app.settings.backup.UserSettings
import app.download.DownloadState
import app.ui.components.EmptyHint
import app.ui2.FidelitySlider
import app.ui.components.SpeedSliderState
import app.ui.theme.appColors
import app.ui3.UpdateDialogContent
import app.update.UpdateDialogState
import app.update.UpdateNotice
import com.ggdfwl.imezmsrf.R
import kotlin.math.roundToInt

/**
 * The receiver scope supplies maxWidth and maxHeight, so callers must invoke this inside a
 * BoxWithConstraints.
 */
@Composable
internal fun BoxWithConstraintsScope.UpdateDialogSurface(
    notice: UpdateNotice,
    onDismiss: () -> Unit,
    downloadState: DownloadState,
    currentVersionName: String,
    dialogState: UpdateDialogState,
    onUpdate: () -> Unit,
    onLater: () -> Unit,
    failedText: String,
) {
    // Width is the smaller of 320dp and the available width. Height is capped at 90% of the
    // available height, so 800dp tall allows at most 720dp.
    Surface(
        modifier = Modifier
            .width(minOf(maxWidth, 320.dp))
            // never let the height limit drop below zero
            .heightIn(max = maxOf(maxHeight, 0.dp) * 0.9f),
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        shadowElevation = 12.dp,
    ) {
        UpdateDialogContent(
            notice,
            onDismiss,
            downloadState,
            currentVersionName,
            dialogState,
            onUpdate,
            onLater,
            failedText,
        )
    }
}

@Composable
internal fun ColumnScope.VoiceSettingsContent(
    component: SpeechSpeakerCatalog,
    speakers: List<*>,
    settings: UserSettings,
    speakerItem: @Composable (Any?) -> Unit,
    onSettingsChange: (UserSettings) -> Unit,
    speedState: SpeedSliderState,
    voiceLanguageOptions: List<*>,
    languagePickerVisible: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ListHeader("语音播报")
            val loaded = component.loaded
            // Once loaded, speakers show the grid and an empty list shows the hint. Until loaded,
            // only the loading text shows.
            if (loaded && speakers.isNotEmpty()) {
                // Derived from sp so the size follows the user's font scale: 16sp is 16dp at scale
                // 1.0 and 20.8dp at 1.3.
                val itemHeight = with(LocalDensity.current) { 16.sp.toDp() }
                BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                    SpeakerGrid(itemHeight, speakers, settings, speakerItem, onSettingsChange)
                }
            } else if (loaded) {
                EmptyHint(
                    text = "暂无可用播报音色",
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 180.dp),
                )
            } else {
                Text(
                    text = "音色加载中…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ListHeader("语音播报速度")
            // A 0 to 4 range with 3 inner steps gives five snap positions. Rounding keeps the step
            // an integer. Settings are written in onValueChangeFinished rather than on every
            // change.
            FidelitySlider(
                value = speedState.step.intValue.toFloat(),
                valueRange = 0f..4f,
                steps = 3,
                labels = listOf("慢", "默认", "快"),
                contentDescription = "语音播报速度",
                activeTrackColor = Color(appColors().palette.primary),
                thumbColor = Color(appColors().palette.secondary),
                tickPositions = listOf(0.3110465f, 0.68604654f),
                onValueChange = { speedState.step.intValue = it.roundToInt() },
                onValueChangeFinished = { speedState.commit(onSettingsChange) },
                interactionSource = speedState.interactionSource,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ListHeader("语音输入")
            // Clip comes before background and click so both follow the rounded corners. heightIn
            // sits outside padding, so the 49dp minimum includes 12dp top and bottom, leaving 25dp
            // for one text line. Tapping is disabled while there are no language options.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(appColors().cardBackground)
                    .voiceSettingPressClick(
                        enabled = voiceLanguageOptions.isNotEmpty(),
                        onClick = { languagePickerVisible.value = true },
                    )
                    .heightIn(min = 49.dp)
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight takes the remaining width, pushing the value and the arrow to the end.
                Text(
                    "当前语言",
                    modifier = Modifier.weight(1f),
                    color = appColors().textPrimary,
                    fontSize = 18.sp,
                    lineHeight = 25.sp,
                )
                Text(
                    text = settings.voiceInputLanguage,
                    modifier = Modifier.padding(start = 12.dp),
                    color = appColors().textPrimary,
                    fontSize = 18.sp,
                    lineHeight = 25.sp,
                )
                // Rotated 180 degrees to point opposite to the drawable's own direction.
                Image(
                    painter = painterResource(id = R.drawable.settings_row_arrow),
                    contentDescription = "选择方言",
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(20.dp)
                        .graphicsLayer { rotationZ = 180f },
                )
            }
        }
    }
}
