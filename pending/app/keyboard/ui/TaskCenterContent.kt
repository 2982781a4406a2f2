/*
 * Renders either the voice panel's animated status area or a task center page, depending on which
 * public constructor built the object. The private constructor takes every field as nullable. The
 * first public constructor fills the seven voice panel fields and the second fills the seven
 * navigation fields, leaving the rest null. Each invoke overload unwraps only its own set with !!,
 * so calling the overload that does not match the constructor used throws a NullPointerException.
 * Neither overload reads the animated-content scope it receives.
 */
package app.keyboard.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ime.util.ImeMath
import app.settings.backup.UserSettings
import app.skin.SkinVoicePanel
import app.theme.AppColors
import app.ui.KeyboardSkin
import app.ui.TextStyles
import app.ui2.PageStyle
import app.ui3.MinePageCallbacks
import app.ui3.RouteUtils
import app.ui3.StringCallbackAction
import app.ui3.TaskPageActions
import app.ui3.TitleUrlCallback
import app.ui3.WebPageLauncher
import feature.mine.ui.MinePageRoute

public class TaskCenterContent private constructor(
    private val onRecordingClick: (() -> Unit)?,
    private val recordingLabel: String?,
    private val content: SkinVoicePanel?,
    private val primaryText: String?,
    private val errorText: String?,
    private val extra: KeyboardSkin?,
    private val state: MutableState<Number>?,
    private val navController: NavHostController?,
    private val settings: UserSettings?,
    private val taskActions: TaskPageActions?,
    private val webLauncher: WebPageLauncher?,
    private val pageStyle: PageStyle?,
    private val onNavigate: ((String) -> Unit)?,
    private val callbacks: MinePageCallbacks?,
) {
    /** Content of the voice panel's animated status area. */
    public constructor(onRecordingClick: () -> Unit,
                       recordingLabel: String,
                       content: SkinVoicePanel,
                       primaryText: String,
                       errorText: String,
                       extra: KeyboardSkin,
                       state: MutableState<Number>) : this(
        onRecordingClick, recordingLabel, content, primaryText, errorText, extra, state,
        null, null, null, null, null, null, null
    )

    /** Content of the task center navigation destination. */
    public constructor(navController: NavHostController,
                       settings: UserSettings,
                       taskActions: TaskPageActions,
                       webLauncher: WebPageLauncher,
                       pageStyle: PageStyle,
                       onNavigate: (String) -> Unit,
                       callbacks: MinePageCallbacks) : this(
        null, null, null, null, null, null, null,
        navController, settings, taskActions, webLauncher, pageStyle, onNavigate, callbacks
    )

    /**
     * Chooses between the recording visualizer and a single status line based on the stage. In
     * PROCESSING the visualizer gets the click callback, the state's number truncated by toInt
     * (2.7 becomes 2), the label and colors parsed from the skin. Its prompt color falls back to
     * the current theme's hint color when the skin has none.
     */
    @Composable
    public operator fun invoke(scope: AnimatedContentScope, stage: VoicePanelState) {
        val content = content!!
        val promptColor = content.promptColor
        val alpha = 0.5f
        if (stage == VoicePanelState.PROCESSING) {
            VoiceRecordingVisualizer(
                onRecordingClick!!, state!!.value.toInt(),
                recordingLabel!!,
                KeyboardKeyContent.parseColor(content.waveformColor),
                KeyboardKeyContent.parseColor(content.timerColor),
                promptColor?.let { KeyboardKeyContent.parseColor(it) }
                    ?: Color((ImeMath.currentColors().colors as AppColors).hintColor)
            )
        } else {
            // PROMPT shows primaryText, and every other non-PROCESSING stage, ERROR included,
            // shows errorText.
            val text =
                if (stage == VoicePanelState.PROMPT) primaryText!! else errorText!!
            // ERROR always takes the theme error color. Other stages use the skin prompt color
            // when it is set, and otherwise the key text color at half opacity.
            val color = if (stage == VoicePanelState.ERROR) {
                MaterialTheme.colorScheme.error
            } else {
                if (promptColor != null) {
                    KeyboardKeyContent.parseColor(promptColor)
                } else {
                    extra!!.keyTextColor.copy(alpha = alpha)
                }
            }
            // PROMPT text is 16sp and every other stage is 18sp; the line height repeats the same
            // choice with a 1.375 factor.
            val fontSize =
                if (stage == VoicePanelState.PROMPT) 16.sp else 18.sp
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 56.dp),
                color = color,
                fontSize = fontSize,
                lineHeight = TextStyles.lineHeight(
                    if (stage == VoicePanelState.PROMPT) 16.sp else 18.sp,
                    1.375f
                ),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }

    /**
     * Reads the page id from the entry's arguments, and an absent argument becomes an empty
     * string. A home route draws nothing and pops the back stack instead. Any other id renders
     * MinePageRoute with two string callbacks over taskActions, two title-and-url callbacks over
     * webLauncher (each pair told apart by index 0 and 1), and two settings flags.
     */
    @Composable
    public operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val pageId = entry.arguments?.getString("pageId") ?: ""
        if (RouteUtils.isHomeRoute(pageId)) {
            val navController = navController!!
            // Popping inside an effect keeps navigation out of composition itself, and keying on
            // pageId stops recompositions from popping again for the same id.
            LaunchedEffect(pageId) {
                navController.popBackStack()
            }
        } else {
            val taskActions = taskActions!!
            val webLauncher = webLauncher!!
            val settings = settings!!
            // The remember keys rebuild each callback object only when its action holder or page
            // id changes, so MinePageRoute gets stable instances across recompositions.
            MinePageRoute(
                pageId,
                remember(taskActions, pageId) { StringCallbackAction(taskActions, pageId, 0) },
                remember(taskActions, pageId) { StringCallbackAction(taskActions, pageId, 1) },
                remember(webLauncher) { TitleUrlCallback(webLauncher, 0) },
                remember(webLauncher) { TitleUrlCallback(webLauncher, 1) },
                settings.contactsUsageEnabled,
                settings.personalizedAdsEnabled,
                pageStyle!!,
                onNavigate!!,
                "huawei",
                callbacks!!,
                null,
                null
            )
        }
    }
}
