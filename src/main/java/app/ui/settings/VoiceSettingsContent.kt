/*
 * Builds the voice settings page in Compose. A route reads the settings and the voice language
 * list from the view model and passes them to a screen with three sections: speaker choice, a
 * speech rate slider and the voice input language. The screen also opens a bottom sheet for
 * picking the language. State flows down from the view model's flows, and user actions flow back
 * up as callbacks into the model. The locally held state is the sheet's visibility flag and the
 * slider's working value inside an IntStateWatcher. Speaker cards and the language row share one
 * press style: a short shrink animation, no ripple and a light haptic click.
 */
package app.ui.settings

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalDensity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.settings.backup.SpeechSpeakerCatalog
import app.settings.backup.SpeechSpeakerOption
import app.settings.backup.UserSettings
import app.ui.components.EmptyHint
import app.ui2.AnnouncementDialogs
import app.ui2.ButtonEmphasis
import app.ui2.FidelitySlider
import app.ui2.IntStateWatcher
import app.ui2.appPageScaffold
import app.ui3.TutorialDetailCallbacks
import com.valmetia.newime.feature.settings.SettingsViewModel
import kotlin.math.roundToInt

/**
 * Radio-style card for one speaker. Because the ripple indication is turned off, selection is
 * shown only by colour and border. A selected card gets the primary container colour and a 1 dp
 * primary border; an unselected one is white with no border.
 */
@Composable
internal fun SpeakerOptionCard(
    title: String,
    description: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // The same interaction source is passed to selectable below, so collectIsPressedAsState sees
    // the card's own presses. With a separate source it would never report pressed, and the card
    // would not shrink.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed = interactionSource.collectIsPressedAsState().value
    // Shrinks the card slightly while it is pressed.
    val scale by animateFloatAsState(if (pressed) 0.97f else 1f, tween(80), label = "speakerPress")
    // Role.RadioButton, together with the selected flag, lets accessibility services announce each
    // card as a radio button and say whether it is checked.
    Card(
        modifier = modifier
            .heightIn(min = 68.dp)
            .scale(scale)
            .selectable(
                selected,
                interactionSource = interactionSource,
                indication = null,
                role = Role.RadioButton,
                onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onClick)
            ),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = if (selected) BorderStroke(1.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            // An empty description draws no second line, leaving only the title. SpeakerGrid
            // always passes an empty description.
            if (description.isNotEmpty()) Text(description, fontSize = 12.sp)
        }
    }
}

/**
 * Bottom sheet listing the voice input languages. The row whose text equals selected is drawn as
 * the current choice.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VoiceLanguageSheet(
    selected: String,
    languages: List<String>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // skipPartiallyExpanded opens the sheet straight to its expanded state, with no half-height
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    AnnouncementDialogs.ShowAnnouncementDialog("dialog.voiceLanguages", "选择方言", "选择您偏好的方言，便于更准确的识别语音", false)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        scrimColor = Color.Black.copy(alpha = 0.70f)
    ) {
        // Picking a language stores it and closes the sheet.
        Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
            // onSelect runs before onDismiss, so the choice is passed on before the caller clears
            // its flag and removes the sheet.
            languages.forEach { language ->
                SelectionRow(language, language == selected) { onSelect(language); onDismiss() }
            }
        }
    }
}

/**
 * Wraps the content in the page scaffold and owns the screen-level state: the rate watcher and the
 * language sheet flag.
 */
@Composable
fun VoiceSettingsScreen(
    settings: UserSettings,
    callbacks: TutorialDetailCallbacks,
    catalog: SpeechSpeakerCatalog,
    setSpeech: (String) -> Unit,
    setSpeechRate: (Int) -> Unit,
    modifier: Modifier,
    languages: List<String>,
    onLanguageSelect: (String) -> Unit
) {
    // Keyed on the stored rate. Whenever the saved value changes, a new watcher is built from it
    // and the slider shows the stored value again; between changes, drags update the watcher's
    // state. The 0..4 range matches the slider's range.
    val speechRate = remember(settings.speechRate) { IntStateWatcher(settings.speechRate, 0..4, setSpeechRate) }
    // Not keyed, so the flag survives recomposition but resets to hidden when the screen leaves
    // composition.
    val showLanguageSheet = remember { mutableStateOf(false) }
    appPageScaffold(
        "音色设置",
        modifier = modifier,
        onBack = callbacks,
        contentPadding = PaddingValues(start = 15.dp, top = 16.dp, end = 15.dp, bottom = 20.dp)
    ) {
        VoiceSettingsContent(
            component = catalog,
            speakers = catalog.options,
            settings = settings,
            setSpeech = setSpeech,
            speedState = speechRate,
            voiceLanguageOptions = languages,
            languagePickerVisible = showLanguageSheet,
        )
    }
    // The sheet is composed only while the flag is true. The language row sets it to true, and the
    // sheet's dismiss callback sets it back to false, which removes the sheet on the next
    // recomposition.
    if (showLanguageSheet.value) VoiceLanguageSheet(
        settings.voiceInputLanguage,
        languages,
        onLanguageSelect
    ) { showLanguageSheet.value = false }
}

/**
 * Section heading whose colour comes from ImeMath.currentColors() rather than from the Material
 * colour scheme.
 */
@Composable
internal fun VoiceSettingsSectionTitle(title: String) {
    Text(
        title,
        color = Color(ImeMath.currentColors().colors.textPrimary),
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 25.sp
    )
}

/**
 * Returns the given modifier with the shared press style added. scale is applied before clickable,
 * so the whole clickable area shrinks while pressed. enabled is passed to both clickable and the
 * haptic click wrapper.
 */
@Composable
internal fun voiceSettingPressClick(
    modifier: Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed = interactionSource.collectIsPressedAsState().value
    // Shrinks the element slightly while it is pressed.
    val scale by animateFloatAsState(if (pressed) 0.97f else 1f, tween(80), label = "voiceSettingPress")
    return modifier.scale(scale).clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, enabled = enabled, onClick = onClick)
    )
}

/**
 * Lays out the three sections of the page, 16 dp apart, with 12 dp between the items inside each
 * section.
 */
@Composable
internal fun ColumnScope.VoiceSettingsContent(
    component: SpeechSpeakerCatalog,
    speakers: List<*>,
    settings: UserSettings,
    setSpeech: (String) -> Unit,
    speedState: IntStateWatcher,
    voiceLanguageOptions: List<*>,
    languagePickerVisible: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            VoiceSettingsSectionTitle("语音播报")
            val loaded = component.isReady
            // There are three cases. Ready with speakers shows the grid, ready with an empty list
            // shows the empty hint, and not ready shows the loading line whatever the list holds.
            if (loaded && speakers.isNotEmpty()) {
                // Derived from sp so the size follows the user's font scale.
                val itemHeight = with(LocalDensity.current) { 16.sp.toDp() }
                // At a font scale of 1.0, itemHeight is 16 dp; at 1.5 it becomes 24 dp.
                SpeakerGrid(itemHeight, speakers, settings, setSpeech)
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

        // The slider reads the watcher's int state as a float and writes back the rounded value. A
        // raw drag position of 2.6 stores 3, so the stored value is always a whole step.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            VoiceSettingsSectionTitle("语音播报速度")
            // A 0 to 4 range with 3 inner steps gives five snap positions. Settings are written in
            // onValueChangeFinished rather than on every change.
            FidelitySlider(
                value = speedState.state.intValue.toFloat(),
                range = 0f..4f,
                steps = 3,
                valueLabels = listOf("慢", "默认", "快"),
                contentDescription = "语音播报速度",
                onValueChange = { speedState.state.intValue = it.roundToInt() },
                onValueChangeFinished = { speedState.notifyIfChanged() },
                interactionSource = speedState.interactionSource,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The click modifier wraps the row before heightIn and padding, so the tap target and
            // the press shrink cover the whole padded row of at least 49 dp, not just the text.
            VoiceSettingsSectionTitle("语音输入")
            // Tapping is disabled while there are no language options.
            Row(
                modifier = voiceSettingPressClick(
                    Modifier.fillMaxWidth(),
                    enabled = voiceLanguageOptions.isNotEmpty(),
                    onClick = { languagePickerVisible.value = true },
                )
                    .heightIn(min = 49.dp)
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label takes weight 1f, so it fills the free width and pushes the current
                // language to the trailing edge.
                Text("当前语言", modifier = Modifier.weight(1f), fontSize = 18.sp, lineHeight = 25.sp)
                // Shows the stored language from settings, so it changes only once
                // onLanguageSelect has updated the settings state.
                Text(text = settings.voiceInputLanguage, modifier = Modifier.padding(start = 12.dp), fontSize = 18.sp, lineHeight = 25.sp)
            }
        }
    }
}

/** The catalog's speakers, one card each; the card of the stored voice is selected. */
@Composable
internal fun SpeakerGrid(itemHeight: androidx.compose.ui.unit.Dp, speakers: List<*>, settings: UserSettings, setSpeech: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // filterIsInstance skips any element of the untyped list that is not a
        // SpeechSpeakerOption. A card is selected when its id equals the stored voice id, so if no
        // id matches, no card is marked.
        speakers.filterIsInstance<SpeechSpeakerOption>().forEach { option ->
            SpeakerOptionCard(option.name, "", option.id == settings.speechVoiceId, { setSpeech(option.id) }, Modifier.fillMaxWidth().heightIn(min = itemHeight))
        }
    }
}

/**
 * Speech changes are reported through the caller's callback; the speaker, rate and language are
 * stored through the view model.
 */
@Composable
fun VoiceSettingsRoute(
    pageCloseAction: () -> Unit,
    speakerCatalog: SpeechSpeakerCatalog,
    onSpeechChange: (engine: String, speaker: String, speed: Float) -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // page stops reading both flows while it is in the background.
    val state by model.uiState.collectAsStateWithLifecycle()
    val languages by model.voiceLanguages.collectAsStateWithLifecycle()
    // The speaker lambda is keyed on onSpeechChange as well as the model because it captures that
    // callback. The languages come from their own flow, so they update independently of uiState.
    VoiceSettingsScreen(
        settings = state.settings,
        callbacks = pageCloseAction,
        catalog = speakerCatalog,
        setSpeech = remember(model, onSpeechChange) {
            { speaker: String -> model.setVoiceSpeaker(speaker, onSpeechChange) }
        },
        setSpeechRate = remember(model) { model::setSpeechRate },
        modifier = modifier,
        languages = languages,
        onLanguageSelect = remember(model) { model::setVoiceInputLanguage },
    )
}
