/*
 * Builds the outer frame of the update dialog: a rounded, shadowed Material surface whose size
 * comes from the enclosing BoxWithConstraints limits. The surface holds no state of its own. Every
 * argument is passed unchanged to UpdateDialogContent, which draws what goes inside the frame.
 */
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
 * The BoxWithConstraintsScope receiver supplies maxWidth and maxHeight, so this must be called
 * from inside a BoxWithConstraints block.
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
    // Width is capped at 320.dp: a 400.dp-wide box gives 320.dp, a 280.dp box gives 280.dp. Height
    // may grow to 90% of the available height, so 800.dp allows at most 720.dp.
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
        // Arguments are positional, so their order must match UpdateDialogContent's parameters.
        // Swapping onDismiss, onUpdate and onLater, or currentVersionName and failedText, would
        // still compile because they share types, but it would wire the wrong callback or text.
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

// The voice settings page's form (VoiceSettingsContent) stands in VoiceSettingsContent.kt.
