/*
 * Draws a centered close label in the theme's secondary text color, inside a box that calls
 * onClose when pressed.
 */
package app.ui3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui2.ButtonEmphasis
import app.ime.util.ImeMath

@Composable
fun CloseButtonContent(onClose: () -> Unit) {
    Box(
        modifier = Modifier
            .heightIn(min = 44.dp)
            .photoReadPressClickable(ButtonEmphasis.LIGHT, onClick = onClose)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "关闭",
            color = Color(ImeMath.currentColors().colors.textSecondary),
            fontSize = 15.sp,
            lineHeight = 20.sp
        )
    }
}
