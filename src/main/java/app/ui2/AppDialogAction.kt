/*
 * Holds one dialog button's label, click callback and look; only text and onClick are required,
 * the rest defaulting to FILLED, enabled, MEDIUM, Unspecified colors and no style.
 */
package app.ui2

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

data class AppDialogAction(
    val text: String,
    val onClick: Function0<Unit>,
    val style: ButtonVariant = ButtonVariant.FILLED,
    val enabled: Boolean = true,
    val hapticLevel: ButtonEmphasis = ButtonEmphasis.MEDIUM,
    val containerColor: Color = Color.Unspecified,
    val contentColor: Color = Color.Unspecified,
    val borderColor: Color = Color.Unspecified,
    val textButtonStyle: TextStyle? = null,
)
