/*
 * Builds the label slot for a dialog button from a variant code and its config. Variants 0 and 1
 * show config.text through ButtonLabel; any other value draws a Text whose style is layered from
 * the ambient text style, fixed text-button settings and the config's own style.
 */
package app.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import app.ui.TextStyles

// Content of an AppDialogButton: 0 = Button, 1 = OutlinedButton, anything else = TextButton.
fun buttonContentLambda(variant: Int, config: DialogButtonConfig): @Composable RowScope.() -> Unit =
    when (variant) {
        // Both numbered variants ignore textButtonStyle; only the fallback branch reads it.
        0 -> {
            { ButtonLabel(config.text) }
        }

        1 -> {
            { ButtonLabel(config.text) }
        }

        else -> {
            {
                run {
                    // Each merge lets the later style win on the fields it sets, so
                    // config.textButtonStyle can override the 24sp size, underline or centering,
                    // while fields left unset keep the ambient values.
                    val SIZE = (LocalTextStyle.current
                        .merge(
                            TextStyle(
                                fontSize = 24.sp,
                                textDecoration = TextDecoration.Underline,
                                textAlign = TextAlign.Center,
                                lineHeight = TextStyles.lineHeightFor(
                                    24.sp,
                                    1.4f
                                )
                            )
                        )
                        .merge(config.textButtonStyle))
                    Text(
                        text = config.text,
                        style = SIZE
                    )
                }
            }
        }
    }
