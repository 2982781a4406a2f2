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
import app.ime.util.ImeMath
import app.misc.AppUtils2
import app.settings.backup.SpeechSpeakerCatalog
import app.settings.backup.UserSettings
import app.ui2.AnnouncementDialogs
import app.ui2.AppPageComponents
import app.ui2.ButtonEmphasis
import app.ui2.ComposeLambda
import app.ui2.IntStateWatcher
import app.ui3.TutorialDetailCallbacks

@Composable
internal fun SpeakerOptionCard(
    title: String,
    description: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // A single interaction source feeds both the press animation and the selectable, so the card
    // shrinks for exactly the presses that select it.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed = interactionSource.collectIsPressedAsState().value
    // Shrinks the card slightly while it is pressed.
    val scale by animateFloatAsState(if (pressed) 0.97f else 1f, tween(80), label = "speakerPress")
    // The ripple is off (indication = null), so the press scale is the only touch feedback.
    // RadioButton role lets accessibility services announce the card's selected state.
    Card(
        modifier = modifier
            .heightIn(min = 68.dp)
            .scale(scale)
            .selectable(
                selected,
                interactionSource = interactionSource,
                indication = null,
                role = Role.RadioButton,
                onClick = AppUtils2.rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onClick)
            ),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) Color(ImeMath.currentColors().palette.selectedContainer) else Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = if (selected) BorderStroke(ImeMath.currentComponents().borderWidth.dp, Color(ImeMath.currentColors().palette.selectedBorder)) else null
    ) {
        ComposeLambda(title, description)
    }
}

@Composable
internal fun VoiceLanguageSheet(
    selected: String,
    languages: List<String>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Skipping the partially expanded state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    AnnouncementDialogs.ShowAnnouncementDialog("dialog.voiceLanguages", "选择方言", "选择您偏好的方言，便于更准确的识别语音", false)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        containerColor = ImeMath.currentColors().sheetContainer,
        scrimColor = Color.Black.copy(alpha = 0.70f)
    ) {
        ComposeLambda(languages, selected, scope, sheetState, onDismiss, onSelect)
    }
}

@Composable
fun VoiceSettingsScreen(
    settings: UserSettings,
    callbacks: TutorialDetailCallbacks,
    catalog: SpeechSpeakerCatalog,
    setSpeech: (String, String, String) -> Unit,
    setSpeechRate: (Int) -> Unit,
    onSpeechPreview: (Int) -> Unit,
    modifier: Modifier,
    languages: List<String>,
    onLanguageSelect: (String) -> Unit
) {
    val speechRate = IntStateWatcher(settings.speechRate, 0..4, setSpeechRate)
    // Plain remember, not rememberSaveable, so an open sheet closes again if the activity is
    // recreated.
    val showLanguageSheet = remember { mutableStateOf(false) }
    AppPageComponents.appPageScaffold(
        "音色设置",
        modifier = modifier,
        tutorialCallbacks = callbacks,
        contentPadding = PaddingValues(start = 15.dp, top = 16.dp, end = 15.dp, bottom = 20.dp)
    ) {
        FormComposables(
            catalog = catalog,
            catalogReady = catalog.isReady,
            settings = settings,
            setSpeech = setSpeech,
            onSpeechPreview = onSpeechPreview,
            speechRate = speechRate,
            languages = languages,
            showLanguageSheet = showLanguageSheet
        )
    }
    // The sheet exists only while the flag is true. Dismissing clears the flag, which removes it
    // from composition.
    if (showLanguageSheet.value) VoiceLanguageSheet(
        settings.voiceInputLanguage,
        languages,
        onLanguageSelect
    ) { showLanguageSheet.value = false }
}

@Composable
internal fun VoiceSettingsSectionTitle(title: String) {
    Text(
        title,
        color = ImeMath.currentColors().titleText,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 25.sp
    )
}

/**
 * Adds a clickable with a press-shrink animation in place of a ripple. The scale goes before
 * clickable in the chain.
 */
@Composable
internal fun voiceSettingPressClick(
    modifier: Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    // Sharing this source with clickable lets the pressed state follow the real presses.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed = interactionSource.collectIsPressedAsState().value
    // Shrinks the element slightly while it is pressed.
    val scale by animateFloatAsState(if (pressed) 0.97f else 1f, tween(80), label = "voiceSettingPress")
    // When enabled is false, clickable emits no press interactions, so the scale stays at 1 and
    // the element never shrinks.
    return modifier.scale(scale).clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = AppUtils2.rememberInteractionHapticClick(ButtonEmphasis.LIGHT, enabled = enabled, onClick = onClick)
    )
}

/**
 * Speech changes and previews are handled by the caller's callbacks; only the speaker and language
 * go through the view model.
 */
@Composable
fun VoiceSettingsRoute(
    pageCloseAction: () -> Unit,
    speakerCatalog: SpeechSpeakerCatalog,
    onSpeechChange: (engine: String, speaker: String, speed: Float) -> Unit,
    onSpeechPreview: (engine: String) -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val languages by model.voiceLanguages.collectAsStateWithLifecycle()
    // The speaker lambda is keyed on onSpeechChange as well as the model because it captures that
    // callback. Keyed on the model alone, it would keep calling an outdated callback. The
    // languages come from their own flow, so they update independently of uiState.
    voiceSettingsScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        speakerCatalog = speakerCatalog,
        onSpeechChange = onSpeechChange,
        // One-argument callback that goes through the view model and reports back via onSpeechChange
        onSuspendSpeechChange = remember(model, onSpeechChange) {
            { speaker: String -> model.setVoiceSpeaker(speaker, onSpeechChange) }
        },
        onSpeechPreview = onSpeechPreview,
        modifier = modifier,
        voiceLanguages = languages,
        onVoiceLanguageChange = remember(model) { model::setVoiceInputLanguage },
    )
}
