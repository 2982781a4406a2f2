/*
 * Builds the keyboard's toolbar panels in Compose. PanelHeader is a reusable header: a back
 * button, caller-supplied row content and a bottom divider. SettingsPanel flips between a settings
 * menu grid and a default-keyboard chooser. ToolbarPanel picks one body per PanelType, and decides
 * the header, background, padding and scrolling around it. User actions travel up as KeyAction
 * values through onAction, and header back presses send Chat. The only state these functions hold
 * is SettingsPanel's remembered sub-page flag.
 */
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
import com.ggdfwl.imezmsrf.R
import app.config2.KeyboardSettingsMenuItem
import app.ui.AppTextSize
import app.ui.AppTypeStyle
import app.remote.ClientSession
import app.settings.backup.InputMode2 as InputMode
import app.ime.util.ImeMath.currentColors as appTheme
import app.ui.Dimens
import app.keyboard.theme.scaledLineHeight
import app.dispatch.ChoiceAction
import app.dispatch.Chat
import app.dispatch.CommitTextEvent
import app.dispatch.KeyType
import app.dispatch.PanelType
import app.config2.CustomerServiceConfig
import app.config2.PhraseGroupConfig
import app.keyboard.input.KeyAction
import app.skin.ResolvedKeyboardSkin
import app.skin.voice.resolveVoiceButton
import app.ui.KeyboardSkin
import app.ui2.ButtonEmphasis


/**
 * Header sized to the toolbar height on a white background. A back hit area of titleWidth comes
 * first, then the caller's content in the same Row. A divider is drawn over the bottom edge
 * because it is aligned to BottomCenter inside the outer Box, not stacked below the row, so the
 * header's height does not grow.
 */
@Composable

internal fun PanelHeader(

    onBack: () -> Unit,

    titleWidth: Dp = 48.dp,

    iconStartPadding: Dp = 12.dp,

    @DrawableRes iconRes: Int = R.drawable.keyboard_panel_back,

    height: Dp = LocalFontScale.current.toolbarHeight,

    iconContentDescription: String = "返回键盘",

    content: @Composable RowScope.() -> Unit

) {

    Box(

        modifier = Modifier

            .fillMaxWidth()

            .height(height)

            .background(Color.White)

    ) {

        Row(

            modifier = Modifier.fillMaxSize(),

            verticalAlignment = Alignment.CenterVertically

        ) {

            // Only this titleWidth-wide strip is clickable, so taps on the caller's content never
            // trigger onBack.
            Box(

                modifier = Modifier

                    .width(titleWidth)

                    .fillMaxHeight()

                    .keyboardPressClickable(

                        emphasis = ButtonEmphasis.LIGHT,

                        onClick = onBack

                    ),

                contentAlignment = Alignment.CenterStart

            ) {

                // The offset moves the icon's drawing without changing its measured size. With the
                // defaults, the 12dp offset plus the 30dp icon ends at 42dp, inside the 48dp hit
                // area. A larger offset or a narrower titleWidth can push the icon outside the
                // clickable strip.
                Image(

                    painter = painterResource(iconRes),

                    contentDescription = iconContentDescription,

                    modifier = Modifier

                        .offset(x = iconStartPadding)

                        .size(30.dp)

                )

            }

            // Caller content is laid out after the back strip in a RowScope, so it can use weight
            // to fill the remaining width and inherits vertical centering.
            content()

        }

        // Bottom divider line
        Box(

            modifier = Modifier

                .fillMaxWidth()

                .height(Dimens.dividerThickness.dp)

                .align(Alignment.BottomCenter)

                .background(Color(appTheme().colors.border))

        )

    }

}

/**
 * Settings panel with two views chosen by a local flag: the menu grid by default, or a header plus
 * DefaultKeyboardSettings once the grid asks to open keyboard settings.
 */
@Composable

internal fun SettingsPanel(

    items: ArrayList<KeyboardSettingsMenuItem>,

    defaultKeyboard: InputMode,

    isAIEnabled: Boolean,

    smartKeyboardExpired: Boolean,

    onDefaultKeyboardChange: (InputMode) -> Unit,

    clientSession: ClientSession,

    developerLoginEnabled: Boolean,

    onAction: (ChoiceAction) -> Unit

) {

    // Held with remember, not rememberSaveable, so the chooser closes again whenever SettingsPanel
    // leaves composition, for example when another panel is shown.
    var showKeyboardSettings by remember { mutableStateOf(false) }

    if (showKeyboardSettings) {

        Column(modifier = Modifier.fillMaxSize()) {

            PanelHeader(

                onBack = { showKeyboardSettings = false },

                iconContentDescription = "返回键盘设置"

            ) {}

            // Choosing a mode reports it to the parent first and then closes the chooser, so the
            // grid recomposes with the mode the parent now holds.
            DefaultKeyboardSettings(defaultKeyboard, isAIEnabled, smartKeyboardExpired) { mode ->

                onDefaultKeyboardChange(mode)

                showKeyboardSettings = false

            }

        }

        // Early return so the grid below is not composed while the chooser is open.
        return

    }

    // Fills the panel with the theme surface colour behind the grid.
    BoxWithConstraints(

        modifier = Modifier

            .fillMaxSize()

            .background(Color(appTheme().colors.surface))

    ) {

        // The grid only flips the local flag to open the chooser. Every other menu action goes
        // straight to onAction.
        SettingsMenuGrid(

            items = items,

            defaultKeyboard = defaultKeyboard,

            clientSession = clientSession,

            developerLoginEnabled = developerLoginEnabled,

            onOpenKeyboardSettings = { showKeyboardSettings = true },

            onAction = onAction

        )

    }

}

/**
 * Fixed header row on the surface colour with a 48dp back strip and a 28dp icon offset by 20dp,
 * followed by a title. Unlike PanelHeader, it has no divider and its height cannot be overridden.
 */
@Composable

private fun SettingsPanelHeader(onBack: () -> Unit) {

    Row(

        modifier = Modifier

            .fillMaxWidth()

            .height(LocalFontScale.current.toolbarHeight)

            .background(Color(appTheme().colors.surface)),

        verticalAlignment = Alignment.CenterVertically

    ) {

        Box(

            modifier = Modifier

                .width(48.dp)

                .fillMaxHeight()

                .keyboardPressClickable(

                    emphasis = ButtonEmphasis.LIGHT,

                    onClick = onBack

                ),

            contentAlignment = Alignment.CenterStart

        ) {

            Image(

                painter = painterResource(R.drawable.keyboard_panel_back),

                contentDescription = "返回键盘",

                modifier = Modifier

                    .offset(x = 20.dp)

                    .size(28.dp)

            )

        }

        Text(

            text = "系统设置",

            color = Color(appTheme().colors.onSurface),

            fontSize = AppTextSize.Body,

            fontWeight = FontWeight.Medium,

            lineHeight = scaledLineHeight(AppTextSize.Body, 1.4f)

        )

    }

}

/**
 * Composes the body of the active toolbar panel. The outer Column holds an optional header and a
 * weighted content Column, so the body takes whatever height the header leaves. Many of the
 * parameters are passed unchanged to exactly one child panel, chosen by the when on panel.
 */
@Composable

internal fun ToolbarPanel(

    panel: PanelType,

    skin: KeyboardSkin,

    skinProfile: ResolvedKeyboardSkin?,

    keyUi: KeyboardDimens,

    keyVisuals: KeyVisuals,

    voiceInputLanguage: String,

    isVoiceInputEnabled: Boolean,

    voiceInputState: KeyboardVoiceInputState,

    voiceVolume: () -> Float,

    clipboardLayout: CandidateLayout,

    clipboardEnabled: Boolean,

    clipboardMaxItems: Int,

    clipboardItems: List<String>,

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

    phraseGroups: List<PhraseGroupConfig>,

    onShowDialog: (String, String) -> Unit,

    onAction: (KeyAction) -> Unit

) {

    // Settings, Voice and Phrases draw no header here. Settings and Phrases are given their own
    // back handling or layout by their child composables. Every other panel type gets the shared
    // header.
    val showHeader = panel != PanelType.Settings && panel != PanelType.Voice && panel != PanelType.Phrases

    // Null-safe chain: any missing link, including a null skinProfile, yields null, which means no
    // skin keyboard background.
    val keyboardBackground = skinProfile?.document?.surfaces?.keyboard?.background

    // The background is transparent when the skin supplies a keyboard background, so that image
    // shows through, and always transparent for Voice. Otherwise panelBackground picks a colour
    // from panel and skin. Only Clipboard also gets 12dp horizontal padding.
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

        // The back press in the header always sends Chat, whatever panel is open.
        if (showHeader) {

            if (panel == PanelType.Settings) {

                SettingsPanelHeader(onBack = { onAction(Chat)  })

            } else {

                PanelHeader(

                    onBack = { onAction(Chat) }

                ) {

                    when (panel) {

                        PanelType.Phrases -> {

                            Text(

                                text = "常用",

                                style = AppTypeStyle.Body,

                                fontSize = AppTextSize.Body,

                                color = Color(appTheme().colors.onSurface)

                            )

                        }

                        else -> {

                            // The weighted Spacer pushes the title to the row's end, and the 12dp
                            // end padding keeps it off the edge.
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

                                    color = Color(appTheme().colors.onSurface)

                                )

                            }

                        }

                    }

                }

            }

        }

        // weight(1f) gives the body all height left under the header. Scrolling is added only when
        // a header is shown and the panel is not Clipboard. Settings stacks its children from the
        // top. Every other panel spaces them 10dp apart.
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

            // Adds 10dp of breathing room between the header divider and the first body item.
            if (showHeader && panel != PanelType.Settings) {

                Spacer(modifier = Modifier.height(10.dp))

            }

            when (panel) {

                // These panel types draw no body here, leaving only the background and, when
                // shown, the header.
                PanelType.None, PanelType.Member, PanelType.AiReply -> Unit



                PanelType.Settings -> {

                    // Menu actions go up through the same onAction as every other panel, while a
                    // default-keyboard change goes through its own callback.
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

                    // Resolves the skin's voice button styling from the document surfaces. It is
                    // null when there is no skin profile or document.
                    val voiceButton = skinProfile?.document?.surfaces?.resolveVoiceButton()

                    VoicePanel(

                        skin = skin,

                        visuals = keyVisuals,

                        panelBackground = voiceButton,

                        // The loaded image of the surface the voice button resolves to (the keyboard's when the voice surface inherits it).
                        backgroundBitmap = rememberLoadedSkinVisualAssets(skinProfile, skinProfile).let {
                            // The comparison with true treats a null voice surface or null flag as
                            // false. So inheritKeyboard = true picks the keyboard background
                            // image, while false or missing picks the voice background image.
                            if (skinProfile?.document?.surfaces?.voice?.inheritKeyboard == true) it.keyboardBackground else it.voiceBackground
                        },

                        voiceInputLanguage = voiceInputLanguage,

                        showLanguageHint = isVoiceInputEnabled,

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

                    // The chosen clip text is wrapped in a CommitTextEvent tagged
                    // KeyType.CLIPBOARD before reaching onAction, so receivers can tell pasted
                    // history apart from typed text. historyLimit bounds how many clipboard
                    // entries the panel works with.
                    ClipboardPanel(

                        skin = skin,

                        clipboardLayout = clipboardLayout,

                        enabled = clipboardEnabled,

                        historyLimit = clipboardMaxItems,

                        clipboardItems = clipboardItems,

                        onAction = { onAction(CommitTextEvent(it, KeyType.CLIPBOARD)) }

                    )

                }



                PanelType.Phrases -> {

                    // Phrases gets the groups, a speak callback and the shared onAction. It is
                    // composed with no shared header above it.
                    PhrasesPanel(

                        phraseGroups = phraseGroups,

                        onSpeakPhrase = onSpeakPhrase,

                        onAction = onAction

                    )

                }

            }

        }

    }

}
