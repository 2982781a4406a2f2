package app.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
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

    /** The line height in whole pixels (rounded up), so a text line measured in dp never clips its glyphs. */
    @JvmStatic
    fun lineHeightFor(size: TextUnit, factor: Float, density: Density): TextUnit =
        with(density) { kotlin.math.ceil((factor * size).toPx()).toSp() }

    /** Small supporting text (labels such as the ad badge) with a line height that follows its size. */
    @JvmStatic
    fun supporting(size: TextUnit): TextStyle = TextStyle(fontSize = size, lineHeight = lineHeightFor(size))
}
