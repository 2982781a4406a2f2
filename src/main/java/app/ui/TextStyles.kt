package app.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.times

/** Line heights that follow a text size, so large text keeps readable spacing. */
object TextStyles {
    @JvmStatic
    fun lineHeight(size: TextUnit, factor: Float = 1.4f): TextUnit = lineHeightFor(size, factor)

    @JvmStatic
    fun lineHeightFor(size: TextUnit, factor: Float = 1.4f): TextUnit =
        if (size.isSpecified) factor * size else TextUnit.Unspecified

    /** Small supporting text (labels such as the ad badge) with a line height that follows its size. */
    @JvmStatic
    fun supporting(size: TextUnit): TextStyle = TextStyle(fontSize = size, lineHeight = lineHeightFor(size))
}
