/*
 * Builds the content lambdas for two tutorial controls: a brand header card and a setup pill
 * button. The header picks a compact stacked column or a fixed-height collage of offset images and
 * text, based on the available width and the current font scale. Colours, strings and the title
 * size are read from ImeMath's current theme on every composition. The pill lambda draws a
 * one-line auto-sized label and an optional mirrored arrow image.
 */
package app.tutorial

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.keyboard.app.R
import app.ime.util.ImeMath
import surface.styledSurface
import ui.themedBackground

/** Content of the tutorial brand header card. */
internal fun tutorialBrandHeaderContent(
    enabled: Boolean,
    onClick: () -> Unit
): @Composable BoxWithConstraintsScope.() -> Unit = {
    // Stacked layout when the header is narrow or the font scale makes 36sp taller than 44dp
    val compact = if (maxWidth < 350.dp) {
        // Any width under 350dp forces the stacked layout, so the font-scale check only runs on
        // wider headers.
        true
    } else {
        // 36sp converts to dp through the font scale. At scale 1.0 it is 36dp and keeps the
        // collage. At 1.3 it is 46.8dp, which is over 44dp, so the layout turns compact.
        with(LocalDensity.current) { 36.sp.toDp() } > 44.dp
    }
    val headerWidth = maxWidth
    val cardModifier = Modifier.fillMaxWidth()
        .then(if (compact) Modifier.heightIn(min = 233.dp) else Modifier.height(233.dp))
        .styledSurface(0)
        .themedBackground(ImeMath.currentComponents().cardBackground)
        .tutorialPressClickable(enabled, onClick)
    Box(modifier = cardModifier) {
        // In compact mode the card uses heightIn(min = 233dp) and can grow to fit wrapped text.
        // The collage uses a fixed 233dp height, so its offsets assume that height.
        if (compact) {
            // Children stack top to bottom, so the layout depends on no hand-tuned offsets.
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
                // The line height is 48sp here but 50sp in the collage title.
                Text(
                    text = ImeMath.currentStrings().brandTitle,
                    color = ImeMath.currentColors().headlineColor,
                    fontSize = ImeMath.currentComponents().titleFontSize.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 48.sp
                )
                // The padding comes after the rounded background, so the fill covers the padded
                // area around the text.
                Text(
                    text = "特色功能介绍",
                    modifier = Modifier
                        .background(ImeMath.currentColors().labelBackground, RoundedCornerShape(4.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    color = ImeMath.currentColors().labelTextColor,
                    fontSize = 20.sp,
                    lineHeight = 28.sp
                )
                // Crop fills the whole 140×170dp box, so the image may be trimmed rather than
                // letterboxed.
                Image(
                    painter = painterResource(R.drawable.tutorial_brand_character),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.End).width(140.dp).height(170.dp),
                    contentScale = ContentScale.Crop
                )
            }
        } else {
            // The character painter is held in a local; the other painters are created inline.
            val painter = painterResource(R.drawable.tutorial_brand_character)
            // With wrapContentSize(unbounded = true) the 319dp-tall image keeps its size inside
            // the 233dp card instead of shrinking to fit. It is anchored top-end and moved 19dp
            // left and 9dp down.
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd)
                    .offset(x = (-19).dp, y = 9.dp)
                    .wrapContentSize(Alignment.TopStart, true)
                    .size(180.dp, 319.dp),
                contentScale = ContentScale.Fit
            )
            // This image starts 213dp down and is 296dp tall, so most of it lies past the card's
            // 233dp height. headerWidth is captured from maxWidth so it spans the full constraint
            // width.
            Image(
                painter = painterResource(R.drawable.tutorial_brand_fade),
                contentDescription = null,
                modifier = Modifier.offset(y = 213.dp)
                    .wrapContentSize(Alignment.TopStart, true)
                    .size(headerWidth, 296.dp),
                contentScale = ContentScale.FillBounds
            )
            // This Box child is declared after the images, so the title draws on top of them. Its
            // -2 degree tilt matches the label box below.
            Text(
                text = ImeMath.currentStrings().brandTitle,
                modifier = Modifier.offset(x = 21.dp, y = 74.dp).rotate(-2f),
                color = ImeMath.currentColors().headlineColor,
                fontSize = ImeMath.currentComponents().titleFontSize.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 50.sp
            )
            // The rotation is applied to the whole 178×42dp box, so the label image and its
            // centred text tilt together by the same angle.
            Box(
                modifier = Modifier.offset(x = 24.dp, y = 137.dp).width(178.dp).height(42.dp).rotate(-2f),
                contentAlignment = Alignment.Center
            ) {
                // The image fills the box and sits behind the text declared after it.
                Image(
                    painter = painterResource(R.drawable.tutorial_brand_label),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                // This is the same fixed label text as in the compact branch, styled bolder and
                // with 3sp letter spacing to sit on the label image.
                Text(
                    text = "特色功能介绍",
                    color = ImeMath.currentColors().labelTextColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 3.sp,
                    lineHeight = 28.sp
                )
            }
            // As the last child, this 32dp icon draws above everything else and overlaps the label
            // box area.
            Image(
                painter = painterResource(R.drawable.tutorial_keyboard_decor),
                contentDescription = null,
                modifier = Modifier.offset(x = 14.dp, y = 129.dp).size(32.dp)
            )
        }
    }
}

/** Content of the setup pill button: its label and, unless hidden, a mirrored arrow. */
internal fun setupPillButtonContent(
    text: String,
    hideArrow: Boolean
): @Composable RowScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Drop a trailing "›" from the label, the arrow is drawn as an image instead
        val label = text.trim().removeSuffix("\u203A").trimEnd()
        // weight(1f, fill = false) lets the label shrink to leave room for the arrow without
        // stretching to fill the row. Auto-size tries 24sp down to 14sp in 1sp steps, and ellipsis
        // applies only if 14sp still overflows. For example, "Next ›" becomes "Next" before
        // measuring.
        BasicText(
            text = label,
            modifier = Modifier.weight(1f, fill = false),
            style = LocalTextStyle.current.copy(
                color = ImeMath.currentColors().textColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            ),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(14.sp, 24.sp, 1.sp)
        )
        // When hideArrow is true, the label is the only child and the 10dp spacing never applies.
        if (!hideArrow) {
            // scale(-1, 1) mirrors the 24dp image horizontally, so its drawn direction is the
            // reverse of the source drawable.
            Image(
                painter = painterResource(R.drawable.setup_design_next),
                contentDescription = null,
                modifier = Modifier.size(24.dp).scale(-1f, 1f)
            )
        }
    }
}
