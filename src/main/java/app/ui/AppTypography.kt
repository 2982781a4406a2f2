package app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

object AppTextSize {
    val Title: TextUnit
        @Composable get() = 20.sp

    val Body: TextUnit
        @Composable get() = 18.sp

    val Supporting: TextUnit
        @Composable get() = 14.sp

    val Button: TextUnit
        @Composable get() = 24.sp

    val DialogTitle: TextUnit
        @Composable get() = 24.sp

    val Label: TextUnit
        @Composable get() = 16.sp
}

/** A line height of factor times the text size. */
fun appLineHeight(size: TextUnit, factor: Float = 1.4f): TextUnit = size * factor

/** The text styles the sizes above go with. */
object AppTypeStyle {
    val Body: TextStyle
        @Composable get() = MaterialTheme.typography.bodyLarge
}
