/*
 * Draws a VIP card title as centred text, in the theme text colour and the caller's style, on a
 * rounded card-background pill at least 37dp tall.
 */
package feature.mine.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.appTheme

@Composable
internal fun MineVipCardTitle(horizontalPadding: Dp, title: String, style: TextStyle) {
    // RoundedCornerShape(25) rounds by 25 percent of the shorter side. Background comes before
    // padding, so the pill covers the caller's horizontal padding and the 6dp vertical padding.
    Box(
        Modifier.heightIn(min = 37.dp).background(appTheme().cardBackground(), RoundedCornerShape(25)).padding(horizontal = horizontalPadding, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            color = appTheme().textColor(),
            style = style,
        )
    }
}
