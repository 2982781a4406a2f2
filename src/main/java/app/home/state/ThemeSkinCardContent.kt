/*
 * Draws the inside of a skin card in a box whose size is known. Layers are composed in order, so
 * the bundled default artwork sits at the bottom, a remote preview image covers it, and the
 * enabled badge and VIP tag are drawn on top. Every layer is optional, chosen from the skin's
 * fields and showEnabledBadge, so a card that meets none of the conditions draws nothing. Badge
 * colors are read from ImeMath.currentColors() on each composition.
 */
package app.home.state

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.border
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config2.ThemeSkinConfig
import app.ime.util.ImeMath
import app.ui.HomeSkinConstants
import app.ui.TextStyles
import app.ui2.RemoteImage
import com.ggdfwl.imezmsrf.R

/**
 * 键盘皮肤卡片内套展示
 */
internal class ThemeSkinCardContent(
    private val skin: ThemeSkinConfig,
    private val groupKey: Int,
    private val showEnabledBadge: Boolean
) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        if (skin.id == HomeSkinConstants.DEFAULT_SKIN_ID) {
            // The default artwork is scaled past the box and pulled up and left. With maxWidth
            // 168dp and maxHeight 128dp it is 170dp by 131dp, shifted by -1dp and -3dp, so it
            // overhangs 1dp on each side and 3dp at the top. wrapContentSize with unbounded true
            // lets the size exceed the incoming constraints.
            Image(
                painter = painterResource(R.drawable.home_skin_design_default),
                contentDescription = skin.name,
                modifier = Modifier
                    .offset(x = -maxWidth / 168f, y = -maxHeight * 3f / 128f)
                    .wrapContentSize(Alignment.TopStart, unbounded = true)
                    .size(
                        width = maxWidth * 170f / 168f,
                        height = maxHeight * 131f / 128f
                    ),
                contentScale = ContentScale.Crop
            )
        }
        // An empty or whitespace-only URL skips the remote image, leaving only what was drawn
        // above.
        if (!skin.imageUrl.isBlank()) {
            // Changing groupKey discards the RemoteImage's composition and state and creates it
            // anew.
            key(groupKey) {
                RemoteImage(
                    model = skin.imageUrl,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    0
                )
            }
        }
        if (showEnabledBadge) {
            val colors = ImeMath.currentColors().colors
            // Rounding only the start corners keeps the badge flush against the card's end and
            // bottom edges where it is aligned.
            Text(
                text = "\u5df2\u542f\u7528",
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .background(
                        Color(colors.accent),
                        RoundedCornerShape(
                            topStart = 8.dp,
                            bottomStart = 8.dp
                        )
                    )
                    .padding(
                        horizontal = 12.dp,
                        vertical = 4.dp
                    ),
                color = Color(colors.onAccent),
                fontSize = 16.sp,
                lineHeight = 16.sp
            )
        }
        // Any vipLevel above zero shows the same tag; the level's value is not otherwise used
        // here.
        if (skin.vipLevel > 0) {
            val colors = ImeMath.currentColors().colors
            // The padding before the border insets the outline 8dp from the card's corner, and the
            // second padding spaces the text inside the outline.
            Text(
                text = "VIP",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .border(1.dp, Color(colors.vipBadgeBackground), RoundedCornerShape(4.dp))
                    .padding(
                        horizontal = 4.dp,
                        vertical = 2.dp
                    ),
                color = Color(colors.accent),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = TextStyles.lineHeightFor(14.sp)
            )
        }
    }
}
