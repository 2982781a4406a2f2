package app.ui2

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/**
 * Colours default to Color.Unspecified and textButtonStyle to null, so only text and onClick are
 * required.
 */
data class AppDialogAction(
    val text: String,
    val onClick: Function0<Unit>,
    val style: DialogActionStyle = DialogActionStyle.PRIMARY,
    val enabled: Boolean = true,
    val hapticLevel: HapticLevel = HapticLevel.MEDIUM,
    val containerColor: Color = Color.Unspecified,
    val contentColor: Color = Color.Unspecified,
    val borderColor: Color = Color.Unspecified,
    val textButtonStyle: TextStyle? = null,
)
