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
import app.remote.ClientSession
import app.settings.backup.InputMode2 as InputMode
import app.ime.util.ImeMath.currentColors as appTheme
import app.ui.Dimens
import app.keyboard.theme.scaledLineHeight
import app.dispatch.ChoiceAction
import app.ui2.ButtonEmphasis


/**
 * Shared toolbar header with a back button on the left. height defaults to the current font
 * scale's toolbar height.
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

    // The divider is a later child of the same Box, so it draws over the bottom
    // Dimens.dividerThickness of the row rather than adding height.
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

            // The tap target is titleWidth wide and full height. offset only moves the icon's
            // drawing, not its layout, so with the defaults the icon spans 12 + 30 = 42.dp of the
            // 48.dp box. Larger padding or a narrower width lets the icon draw past the tappable
            // area.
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

                Image(

                    painter = painterResource(iconRes),

                    contentDescription = iconContentDescription,

                    modifier = Modifier

                        .offset(x = iconStartPadding)

                        .size(30.dp)

                )

            }

            // Caller content follows the back box in the same Row and shares its vertical
            // centering.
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
 * Shows the settings grid, or the default-keyboard picker in its place when that sub-view is open.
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

    // The flag lives only while SettingsPanel stays in composition, so leaving and re-entering the
    // panel always starts at the grid.
    var showKeyboardSettings by remember { mutableStateOf(false) }

    // While the flag is set, the default-keyboard picker replaces the grid entirely; the early
    // return keeps the grid from composing underneath it.
    if (showKeyboardSettings) {

        Column(modifier = Modifier.fillMaxSize()) {

            PanelHeader(

                onBack = { showKeyboardSettings = false },

                iconContentDescription = "返回键盘设置"

            ) {}

            DefaultKeyboardSettings(defaultKeyboard, isAIEnabled, smartKeyboardExpired) { mode ->

                onDefaultKeyboardChange(mode)

                // The change is reported first, then the picker closes, so one selection both
                // applies the mode and returns to the grid.
                showKeyboardSettings = false

            }

        }

        return

    }

    BoxWithConstraints(

        modifier = Modifier

            .fillMaxSize()

            .background(Color(appTheme().colors.surface))

    ) {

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

@Composable

private fun SettingsPanelHeader(onBack: () -> Unit) {

    Row(

        modifier = Modifier

            .fillMaxWidth()

            .height(LocalFontScale.current.toolbarHeight)

            .background(Color(appTheme().colors.surface)),

        verticalAlignment = Alignment.CenterVertically

    ) {

        // The icon spans 20 + 28 = 48.dp here, exactly filling the 48.dp tap box.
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
