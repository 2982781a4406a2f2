/*
 * Draws a button label inside a Row, with its text and color fixed when the object is constructed.
 */
package feature.mine.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath

class PrimaryButtonLabel(
    private val isProcessing: Boolean,
    private val useThemeColor: Boolean
) {
    @Composable
    operator fun RowScope.invoke() {
        // The text is 处理中 while processing and 退订 otherwise; the theme's onAccent color is read
        // again at each composition, and black is used when useThemeColor is false.
        Text(
            text = if (isProcessing) "处理中" else "退订",
            color = if (useThemeColor) Color(ImeMath.currentColors().colors.onAccent) else Color.Black,
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 30.sp
        )
    }
}
