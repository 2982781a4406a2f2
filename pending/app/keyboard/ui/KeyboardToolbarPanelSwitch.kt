// The panel switch of the first commit's KeyboardToolbarPanels.kt: it waits for the voice panel (KeyboardVoicePanel.kt),
// KeyUiSpec, VoiceInputUiState, ClipboardTextItem and KeyboardAction's members.
package app.keyboard.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.R
import app.config2.CustomerServiceConfig
import app.config2.KeyboardSettingsMenuItem
import app.designsystem.AppTextSize
import app.designsystem.AppTypeStyle
import app.dispatch.PanelType
import app.remote.ClientSession
import app.settings.backup.InputMode
import app.skin.ResolvedKeyboardSkin
import app.skin.voice.resolveVoiceButton
import app.theme.appTheme
import app.ui.Dimens
import app.ui.KeyboardSkin
import app.ui.scaledLineHeight
import app.ui2.ButtonEmphasis


/**
 * Renders the panel chosen by panel. Only the fields the selected branch uses matter for a given
 * call.
 */
@Composable

internal fun ToolbarPanel(

    panel: PanelType,

    skin: KeyboardSkin,

    skinProfile: ResolvedKeyboardSkin?,

    keyUi: KeyUiSpec,

    keyVisuals: KeyVisuals,

    voiceInputLanguage: String,

    isVoiceInputEnabled: Boolean,

    voiceInputState: VoiceInputUiState,

    voiceVolume: () -> Float,

    clipboardLayout: ClipboardLayoutMode,

    clipboardEnabled: Boolean,

    clipboardMaxItems: Int,

    clipboardItems: List<ClipboardTextItem>,

    onShowVoiceLanguages: () -> Unit,

    onVoiceInputStart: () -> Unit,

    onVoiceInputStop: () -> Unit,

    onVoiceInputCancel: () -> Unit,

    onSpeakPhrase: (String) -> Unit,

    pointReadingEnabled: Boolean,

    speechSpeakerName: String,

    onOpenAccessibilityReading: () -> Unit,

    onPointReadingEnabledChange: (Boolean) -> Unit,

    settingsMenuItems: ArrayList<KeyboardSettingsMenuItem>,

    defaultKeyboard: InputMode,

    isAIEnabled: Boolean,

    smartKeyboardExpired: Boolean,

    onDefaultKeyboardChange: (InputMode) -> Unit,

    session: ClientSession,

    developerLoginEnabled: Boolean,

    customerServiceConfig: CustomerServiceConfig,

    phraseGroups: List<String>,

    onShowDialog: (String, String) -> Unit,

    onAction: (KeyboardAction) -> Unit

) {

    // Settings, Voice and Phrases draw no shared header and no top spacer, and their content gets
    // the whole column without an outer scroll.
    val showHeader = panel != PanelType.Settings && panel != PanelType.Voice && panel != PanelType.Phrases

    // Any missing level in this chain gives null, which falls back to the themed panel background
    // below.
    val keyboardBackground = skinProfile?.document?.surfaces?.keyboard?.background

    Column(

        modifier = Modifier

            .fillMaxSize()

            .background(

                if (keyboardBackground != null || panel == PanelType.Voice) {

                    Color.Transparent

                } else {

                    panelBackground(panel, skin)

                }

            )

            .padding(horizontal = if (panel == PanelType.Clipboard) 12.dp else 0.dp)

    ) {

        if (showHeader) {

            if (panel == PanelType.Settings) {

                SettingsPanelHeader(onBack = { onAction(KeyboardAction.BackToMain)  })

            } else {

                PanelHeader(

                    onBack = { onAction(KeyboardAction.BackToMain) }

                ) {

                    when (panel) {

                        PanelType.Phrases -> {

                            Text(

                                text = "常用",

                                style = AppTypeStyle.Body,

                                fontSize = AppTextSize.Body,

                                color = appTheme().onSurface

                            )

                        }

                        else -> {

                            Row(

                                Modifier

                                    .fillMaxSize()

                                    .padding(end = 12.dp),

                                verticalAlignment = Alignment.CenterVertically

                            ) {

                                Spacer(modifier = Modifier.weight(1f))

                                Text(

                                    text = "系统设置",

                                    style = AppTypeStyle.Body,

                                    fontSize = AppTextSize.Body,

                                    color = appTheme().onSurface

                                )

                            }

                        }

                    }

                }

            }

        }

        // weight(1f) gives the body whatever height is left below the header. Only headed panels
        // other than Clipboard get an outer vertical scroll; every other panel must fit or handle
        // overflow inside its own content.
        Column(

            modifier = if (showHeader && panel != PanelType.Clipboard) {

                Modifier

                    .weight(1f)

                    .verticalScroll(rememberScrollState())

            } else {

                Modifier.weight(1f)

            },

            verticalArrangement = if (panel == PanelType.Settings) Arrangement.Top else Arrangement.spacedBy(10.dp),

            horizontalAlignment = Alignment.Start

        ) {

            // This adds a 10.dp gap under the header, on top of the spacedBy gap between children.
            if (showHeader && panel != PanelType.Settings) {

                Spacer(modifier = Modifier.height(10.dp))

            }

            when (panel) {

                // These panels add nothing here, but the weighted column still takes the remaining
                // height.
                PanelType.Keyboard, PanelType.Recent, PanelType.Emoji -> Unit



                PanelType.Settings -> {

                    SettingsPanel(

                        items = settingsMenuItems,

                        defaultKeyboard = defaultKeyboard,

                        isAIEnabled = isAIEnabled,

                        smartKeyboardExpired = smartKeyboardExpired,

                        onDefaultKeyboardChange = onDefaultKeyboardChange,

                        clientSession = session,

                        developerLoginEnabled = developerLoginEnabled,

                        onAction = onAction

                    )

                }



                PanelType.Voice -> {

                    // This is null when there is no skin profile or no resolvable surfaces, and
                    // VoicePanel receives that null as is.
                    val voiceButton = skinProfile?.document?.surfaces?.resolveVoiceButton()

                    VoicePanel(

                        skin = skin,

                        keyVisuals = keyVisuals,

                        voiceButton = voiceButton,

                        keyMetrics = keyUi.metrics,

                        voiceInputLanguage = voiceInputLanguage,

                        isVoiceInputEnabled = isVoiceInputEnabled,

                        voiceInputState = voiceInputState,

                        voiceVolume = voiceVolume,

                        onShowVoiceLanguages = onShowVoiceLanguages,

                        onVoiceInputStart = onVoiceInputStart,

                        onVoiceInputStop = onVoiceInputStop,

                        onVoiceInputCancel = onVoiceInputCancel,

                        onAction = onAction

                    )

                }



                PanelType.Clipboard -> {

                    ClipboardPanel(

                        keyboardSkin = skin,

                        clipboardLayout = clipboardLayout,

                        clipboardEnabled = clipboardEnabled,

                        clipboardMaxItems = clipboardMaxItems,

                        clipboardItems = clipboardItems,

                        onAction = onAction

                    )

                }



                PanelType.Phrases -> {

                    PhrasesPanel(

                        phrases = phraseGroups,

                        onSpeakPhrase = onSpeakPhrase,

                        onAction = onAction

                    )

                }

            }

        }

    }

}
