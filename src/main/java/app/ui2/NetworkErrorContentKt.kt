/*
 * Draws a full-screen error page with an illustration, a title, an optional message and a refresh
 * button at the bottom. The outer column splits the height so that the inner column takes all
 * space the button leaves and scrolls, which keeps long text from pushing the button off screen.
 * One interaction source drives both the press-scale animation and the clickable, so the button
 * shrinks while held. Taps go through a haptic click wrapper before reaching onRefresh, and every
 * color is read from ImeMath.currentColors() when the page composes.
 */
package app.ui2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.AppTextSize
import app.ui.TextStyles
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.RoundedCornerShape
import com.ggdfwl.imezmsrf.R

@Composable
internal fun NetworkErrorContent(title: String, message: String, onRefresh: () -> Unit, modifier: Modifier = Modifier) {
    // The same source is handed to clickable below, and only that sharing lets pressed become true
    // when the button is held.
    val coordinator = remember { MutableInteractionSource() }
    val pressed by coordinator.collectIsPressedAsState()
    // A press targets 0.97, so a 300dp wide button is drawn at about 291dp, and releasing animates
    // it back to full size.
    val scale by animateFloatAsState(targetValue = if (pressed) 0.97f else 1f, label = "refreshButtonScale")
    // clickable invokes this returned callback, so onRefresh is reached only through it.
    val execute = rememberInteractionHapticClick(ButtonEmphasis.MEDIUM, onClick = onRefresh)
    Column(
        modifier =
        modifier
            .fillMaxSize()
            .background(getAppPageBackground())
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives this column the height the button leaves, verticalScroll makes overflow
        // scroll instead of clip, and Center arrangement keeps short content vertically centered.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(vertical = 16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(painterResource(R.drawable.network_error_illustration), null, Modifier.size(220.dp))
            Spacer(Modifier.height(12.dp))
            Text(
                text = title,
                color = Color(ImeMath.currentColors().colors.textPrimary),
                fontSize = AppTextSize.Title,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = TextStyles.lineHeight(AppTextSize.Title, 1.4166667f),
            )
            val t = message
            // The message is only shown when it adds something beyond the title.
            if (!t.isBlank() && t != title) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = t,
                    color = Color(ImeMath.currentColors().colors.textSecondary),
                    fontSize = AppTextSize.Body,
                    textAlign = TextAlign.Center,
                    lineHeight = TextStyles.lineHeight(AppTextSize.Body),
                )
            }
        }
        // indication is null so there is no ripple and the scale animation is the only press
        // feedback. clip comes before background so the fill takes the rounded shape. The bottom
        // padding comes before scale, so the 24dp gap does not shrink on press.
        Box(
            modifier =
                Modifier
                    .padding(bottom = 24.dp)
                    .scale(scale)
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .clip(RoundedCornerShape(22.dp))
                .background(Color(ImeMath.currentColors().colors.actionBackground))
                .clickable(interactionSource = coordinator, indication = null, role = Role.Button, onClick = execute)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The label is a fixed literal, while title and message come from the caller.
            Text(
                text = "刷新",
                color = Color(ImeMath.currentColors().colors.actionForeground),
                fontSize = AppTextSize.Button,
                fontWeight = FontWeight.Medium,
                lineHeight = TextStyles.lineHeight(AppTextSize.Button, 1.4f),
            )
        }
    }
}
