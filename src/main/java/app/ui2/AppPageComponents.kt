/*
 * Builds the shared page frame for the app's screens in Compose: a themed background, a centered
 * column capped at 600dp, a title bar with an optional back button and an optional trailing slot,
 * and a content area below. appPageScaffold puts appPageTitleBar on top and gives all remaining
 * height to the content column, which scrolls unless scrollable is false. The title bar keeps its
 * title centered by padding both sides equally, widening that padding once the trailing slot has
 * been measured. sectionCard and labelValueRow are pieces for page content, and
 * ImeMath.currentColors() supplies the page and secondary text colors.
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import com.ggdfwl.imezmsrf.R

@Composable
fun appPageScaffold(
    title: String,
    titleBarTitle: String = title,
    modifier: Modifier,
    onBack: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(start = 15.dp, top = 20.dp, end = 15.dp, bottom = 20.dp),
    background: Color = getAppPageBackground(),
    titleBarEnd: (@Composable () -> Unit)? = null,
    scrollable: Boolean = true,
    content: @Composable ColumnScope.() -> Unit
){
    Box(modifier = modifier.fillMaxSize().background(background), contentAlignment = Alignment.TopCenter) {
        Column(modifier = Modifier.widthIn(max = 600.dp).fillMaxWidth().fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            appPageTitleBar(titleBarTitle, onBack, titleBarEnd)
            // weight(1f) gives the content everything below the title bar. padding comes before
            // verticalScroll, so the padding wraps the scroll container and stays put instead of
            // scrolling with the content.
            val contentModifier = Modifier.weight(1f).padding(contentPadding).let { if(scrollable) it.verticalScroll(rememberScrollState()) else it }
            Column(modifier = contentModifier, verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) { content() }
        }
    }
}

@Composable
fun appPageTitleBar(title: String, onBack: (() -> Unit)?, end: (@Composable () -> Unit)? = null, modifier: Modifier = Modifier){
    // Holds the trailing row's last measured width in pixels. It starts at 0, so the first frame
    // uses the 64dp minimum until onSizeChanged reports a real width.
    val rightSize = remember { mutableIntStateOf(0) }
    // The same padding goes on both sides, so the title stays truly centered. For example, a
    // trailing row measured at 120px on a density of 2 is 60dp, plus 8dp gives 68dp, which beats
    // 64dp. Without a trailing slot, 64dp still clears the back button, which spans 12dp + 44dp =
    // 56dp.
    val side = if(end == null) 64.dp else maxOf(64.dp, 8.dp + with(LocalDensity.current){ rightSize.intValue.toDp() })
    Box(modifier = modifier.fillMaxWidth().heightIn(min = 44.dp), contentAlignment = Alignment.TopStart) {
        Text(text = title, modifier = Modifier.align(Alignment.Center).padding(horizontal = side, vertical = 8.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 20.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center, lineHeight = 20.sp)
        onBack?.let { back ->
            val interaction = remember { MutableInteractionSource() }
            val pressed by interaction.collectIsPressedAsState()
            // The scale is applied in graphicsLayer, so the press shrink to 0.96 is drawn only and
            // never changes layout or the 44dp touch target.
            val scale by animateFloatAsState(targetValue = if(pressed) 0.96f else 1f, label = "PageBackPress")
            val click = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = back)
            // indication = null turns off the default ripple, so the scale animation is the only
            // visual press feedback. Taps run click, the handler rememberInteractionHapticClick
            // built from back.
            Box(modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp).size(44.dp).graphicsLayer { scaleX = scale; scaleY = scale }.clickable(interactionSource = interaction, indication = null, onClick = click), contentAlignment = Alignment.Center){
                Image(painter = painterResource(R.drawable.page_design_back), contentDescription = "返回", modifier = Modifier.size(28.dp))
            }
        }
        // onSizeChanged sits before padding, so the reported width includes the 8dp end padding as
        // well as the trailing content.
        end?.let { trailing ->
            // Measured width of the trailing row widens the title's side padding
            Row(modifier = Modifier.align(Alignment.CenterEnd).onSizeChanged{ rightSize.intValue = it.width }.padding(end = 8.dp).heightIn(min = 44.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) { trailing() }
        }
    }
}

@Composable
fun labelValueRow(label: String, value: String){
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically){
        // Both texts take weight(1f), so each gets half the row and long text wraps inside its
        // half instead of pushing the other aside. The label keeps a 12dp gap before the value.
        Text(text = label, modifier = Modifier.weight(1f).padding(end = 12.dp), style = MaterialTheme.typography.bodyLarge)
        Text(text = value, modifier = Modifier.weight(1f), textAlign = TextAlign.End, color = Color(ImeMath.currentColors().colors.textSecondary), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun sectionCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit){
    // Zero elevation and the theme surface color give a flat card. Content lands in the card's own
    // ColumnScope with no inner padding added here.
    Card(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp), content = content)
}

@Composable
fun getAppPageBackground(): Color {
    return Color(ImeMath.currentColors().colors.page)
}
