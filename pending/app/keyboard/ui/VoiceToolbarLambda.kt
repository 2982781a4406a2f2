/*
 * Two composable lambdas for voice features. The first draws the voice toolbar button, which is
 * highlighted while the voice panel is active and is at least twice the content height plus
 * padding wide. The second lays out speaker options in rows of one or two cards and marks the card
 * whose id matches the settings' selected speaker. Tapping a card hands the settings, that option
 * and onSettingsChange to onSpeakerSelected, which is left to apply the change.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.dispatch.ImeUiState
import app.dispatch.PanelType
import app.settings.backup.SpeechSpeakerOption
import app.settings.backup.UserSettings
import app.skin.KeyboardAction
import app.ui.KeyboardSkin
import app.ui.settings.SpeakerOptionCard

class VoiceToolbarLambda(
    private val data: ImeUiState,
    private val source: KeyboardSkin,
    private val padding: Dp,
    private val content: CandidateVisuals,
    private val onClick: (KeyboardAction) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The minimum width is based on the current dimens, so a contentHeight of 40.dp with 8.dp
        // padding gives at least 88.dp.
        toolbarImageAction(
            panelIcon(PanelType.Voice, data.activePanel == PanelType.Voice),
            KeyboardAction.VOICE,
            content,
            "语音输入",
            Modifier.widthIn(min = LocalDimens.current.contentHeight * 2 + padding),
            "语音",
            source.textMedium,
            { onClick(KeyboardAction.VOICE) }
        )
    }
}

class VoiceSpeakerGridLambda(
    private val minItemWidth: Dp,
    private val speakers: List<SpeechSpeakerOption>,
    private val settings: UserSettings,
    private val onSpeakerSelected: (UserSettings, SpeechSpeakerOption, (UserSettings) -> Unit) -> Unit,
    private val onSettingsChange: (UserSettings) -> Unit
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        // Two options per row only when each half of the width has enough room
        val columns = if ((scope.maxWidth - 15.dp) / 2 >= minItemWidth * 4 + 60.dp) 2 else 1
        // For example, a minItemWidth of 20.dp needs each half to be at least 140.dp, so maxWidth
        // must reach 295.dp for two columns. The 15.dp subtracted matches the spacing between the
        // two cards.
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // chunked gives rows of `columns` items, and only the last row can be shorter; an
            // empty speaker list draws no rows.
            speakers.chunked(columns).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(15.dp)) {
                    // Keying by option.id ties each card's composition state to its speaker, even
                    // when the list order changes.
                    row.forEach { option ->
                        key(option.id) {
                            SpeakerOptionCard(
                                option.id,
                                option.label,
                                settings.selectedSpeakerId == option.id,
                                { onSpeakerSelected(settings, option, onSettingsChange) },
                                Modifier.weight(1f)
                            )
                        }
                    }
                    // Fill the incomplete last row so its items keep the same width
                    if (row.size < columns) {
                        Box(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
