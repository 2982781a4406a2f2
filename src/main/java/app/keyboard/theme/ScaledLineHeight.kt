package app.keyboard.theme

import androidx.compose.ui.unit.TextUnit

/** A text's line height: its size times multiplier. */
fun scaledLineHeight(fontSize: TextUnit, multiplier: Float): TextUnit = fontSize * multiplier
