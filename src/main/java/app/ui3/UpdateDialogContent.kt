/*
 * Renders an app-update prompt with Jetpack Compose and exposes it as a two-argument function
 * object, so a caller can invoke it with a Composer and change flags. The constructor captures the
 * update policy, version data, download state, labels and three callbacks. invoke picks one of two
 * stored composable lambdas by kind. The body lambda draws a gradient header with logo, title,
 * version and an optional close button, then a scrolling area with numbered release notes, one
 * status block and an optional postpone button. The frame lambda instead centers an
 * UpdateDialogCard built from the same values, leaving kind out.
 */
package app.ui3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ggdfwl.imezmsrf.R
import app.ui.AppTextSize
import app.ui.AppTextSize as TutorialHelpers
import app.dialog.UpdateDialogCard
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.TextStyles
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import app.ui2.ButtonEmphasis
import app.update.UpdateInfo

/**
 * The fields are read only inside the two lambdas, so each invoke shows the values fixed at
 * construction and a changed state needs a new instance. kind 0 selects the body; any other value,
 * such as 1 or -1, selects the frame.
 */
class UpdateDialogContent(
    val updateState: UpdateDialogPolicy,
    val onDismiss: () -> Unit,
    val versionInfo: UpdateInfo,
    val closeLabel: String,
    val downloadStatus: UpdateUiState,
    val onUpdate: () -> Unit,
    val onLater: () -> Unit,
    val fallbackText: String,
    val kind: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * A fixed header row sits above a notes area that can shrink, and only the lower part scrolls,
     * so the header and close button stay visible however long the notes are.
     */
    private val dialogBody: @Composable () -> Unit = {
        Column {
            // Header gradient colors are read from ImeMath.currentColors during composition, so a
            // theme change appears on the next recomposition.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color(ImeMath.currentColors().colors.updateHeaderStart),
                                Color(ImeMath.currentColors().colors.updateHeaderEnd)
                            )
                        )
                    )
                    .padding(start = 20.dp, top = 16.dp, end = 8.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.brand_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(16.dp)),
                    contentScale = ContentScale.Crop
                )
                // weight(1f) gives the title column all width left after the 64dp logo, the 12dp
                // gaps and the close button, so long text wraps instead of pushing the button out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "发现新版本",
                        color = Color(ImeMath.currentColors().colors.textPrimary),
                        fontSize = TutorialHelpers.Title,
                        lineHeight = TextStyles.lineHeight(TutorialHelpers.Title, 1.3333333f),
                        fontWeight = FontWeight.SemiBold
                    )
                    // The label adds a V prefix, so targetVersionName "2.4.1" is shown as
                    // "V2.4.1".
                    Text(
                        text = "V${versionInfo.targetVersionName}",
                        color = Color(ImeMath.currentColors().colors.versionText),
                        fontSize = TutorialHelpers.Supporting,
                        lineHeight = TextStyles.lineHeight(TutorialHelpers.Supporting)
                    )
                }
                // When showClose is false the header has no dismiss control, and the row ends at
                // the title column.
                if (updateState.showClose) {
                    // Close, postpone and update all go through rememberInteractionHapticClick
                    // with different ButtonEmphasis levels. Close and postpone use LIGHT, and the
                    // update button uses MEDIUM.
                    IconButton(
                        onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onDismiss),
                        modifier = Modifier.size(48.dp)
                    ) {
                        Icon(
                            Icons.Rounded.Close,
                            contentDescription = closeLabel,
                        )
                    }
                }
            }
            // weight(1f, fill = false) caps this column at the height left below the header
            // without stretching it. A short list keeps its natural height, and a long one is
            // clipped to the cap and scrolls.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Numbering is index + 1, so three notes show 1., 2. and 3. An empty list draws no
                // rows, and the status block comes first.
                versionInfo.releaseNotes.forEachIndexed { index, note ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "${index + 1}.",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = TutorialHelpers.Body,
                            lineHeight = TextStyles.lineHeight(TutorialHelpers.Body),
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = note,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = TutorialHelpers.Body,
                            lineHeight = TextStyles.lineHeight(TutorialHelpers.Body),
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
                val status = downloadStatus
                // Exactly one status branch is drawn. Download progress takes precedence over an
                // in-progress action, and the update button appears only when neither holds.
                if (updateState.showDownloadProgress) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // HIDDEN keeps the column and the message text below it but draws no bar.
                        when (updateState.progressMode) {
                            ProgressMode.HIDDEN -> Unit

                            ProgressMode.INDETERMINATE -> LinearProgressIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .semantics {
                                        // The description is set only when it is non-null;
                                        // otherwise the bar keeps its default semantics.
                                        updateState.progressContentDescription?.let { contentDescription = it }
                                    }
                            )

                            // The percent becomes a fraction: 42 gives 0.42, null counts as 0, and
                            // 150 or -5 are clamped to 1 and 0.
                            ProgressMode.DETERMINATE -> LinearProgressIndicator(
                                progress = {
                                    ((updateState.progressPercent ?: 0) / 100f).coerceIn(0f, 1f)
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .semantics {
                                        updateState.progressContentDescription?.let { contentDescription = it }
                                    }
                            )
                        }
                        // A blank actionMessage, whether empty or whitespace only, falls back to
                        // the caller-supplied fallbackText.
                        Text(
                            text = status.actionMessage.ifBlank { fallbackText },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = AppTextSize.Body,
                            lineHeight = TextStyles.lineHeight(AppTextSize.Body),
                        )
                    }
                } else if (status.isActionInProgress) {
                    // The same blank rule applies here, but the fallback is a fixed string instead
                    // of fallbackText.
                    Text(
                        text = status.actionMessage.ifBlank { "正在打开应用市场" },
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = AppTextSize.Body,
                        lineHeight = TextStyles.lineHeight(AppTextSize.Body),
                    )
                } else {
                    // A null statusMessage draws nothing above the button.
                    updateState.statusMessage?.let { message ->
                        Text(
                            text = message,
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = AppTextSize.Body,
                            lineHeight = TextStyles.lineHeight(AppTextSize.Body),
                        )
                    }
                    // The button's accessibility description comes from primaryActionLabel, while
                    // its visible text is the fixed string below, so the two can differ.
                    Button(
                        onClick = rememberInteractionHapticClick(ButtonEmphasis.MEDIUM, onClick = onUpdate),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .semantics { contentDescription = updateState.primaryActionLabel }
                    ) {
                        Text(
                            text = "去更新",
                        )
                    }
                }
                // Postpone does not depend on the status branch above, so it can show even while
                // progress is displayed.
                if (updateState.showPostpone) {
                    TextButton(
                        onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onLater),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                    ) {
                        Text(
                            text = "过后再说",
                            fontSize = AppTextSize.Body,
                        )
                    }
                }
            }
        }
    }

    /**
     * Every constructor value except kind is forwarded in order. The box fills the available
     * space, keeps 20dp side margins and centers the card.
     */
    private val dialogFrame: @Composable () -> Unit = {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.Center
        ) {
            UpdateDialogCard(updateState, onDismiss, versionInfo, closeLabel, downloadStatus, onUpdate, onLater, fallbackText)
        }
    }

    /**
     * The casts of composer to Composer and of changed to Int throw if the caller passes another
     * type or null.
     */
    override operator fun invoke(composer: Any?, changed: Any?): Any? {
        // At runtime a composable lambda takes the composer and the change flags.
        @Suppress("UNCHECKED_CAST")
        val content = (if (kind == 0) dialogBody else dialogFrame) as (Composer, Int) -> Any?
        content(composer as Composer, changed as Int)
        // Whatever the chosen lambda returns is dropped, and callers always receive Unit.
        return Unit
    }
}
