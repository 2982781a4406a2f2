/*
 * Draws a vertically and horizontally centered empty-state block: a 100dp illustration, an 8dp
 * gap, then the title, and only when a usable description is given, a 4dp gap and a smaller,
 * dimmer description line. The default color is read from ImeMath.currentColors() each time the
 * caller omits it.
 */
package app.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ggdfwl.imezmsrf.R
import app.ime.util.ImeMath
import app.ui.AppTextSize
import app.ui.TextStyles

@Composable
fun IllustratedEmptyState(
    title: String, modifier: Modifier = Modifier,
    description: String? = null,
    color: Color = Color(ImeMath.currentColors().colors.textPrimary)
) {
    // Null, empty or whitespace-only text all become null here, so "   " draws neither the
    // description nor its spacer.
    val normalizedDescription = description?.takeIf { !it.isBlank() }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null contentDescription marks the image as decorative, so accessibility services skip
        // it and read only the title.
        val illustrationPainter = painterResource(id = R.drawable.illustrated_empty_state)
        Image(
            painter = illustrationPainter,
            contentDescription = null,
            modifier = Modifier.size(100.dp)
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = title,
            color = color,
            fontSize = AppTextSize.Body,
            textAlign = TextAlign.Center,
            lineHeight = TextStyles.lineHeightFor(AppTextSize.Body)
        )

        // The spacer sits inside this block so no stray 4dp gap appears when there is no
        // description.
        normalizedDescription?.let {
            Spacer(modifier = Modifier.height(4.dp))
            // Keeping the caller's color at 75% alpha preserves its hue while reading as secondary
            // to the title.
            Text(
                text = it,
                color = color.copy(alpha = 0.75f),
                fontSize = AppTextSize.Supporting,
                textAlign = TextAlign.Center,
                lineHeight = TextStyles.lineHeightFor(AppTextSize.Supporting)
            )
        }
    }
}
