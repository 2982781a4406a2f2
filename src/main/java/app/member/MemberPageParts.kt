/*
 * Fixed colours for the member page and a centred error message with a retry button. collectColors
 * returns the same MemberColors built once at file level, so every caller sees identical values
 * whatever the theme. networkErrorContent stacks a title, a grey hint description and a full-width
 * rounded button whose tap calls onRetry.
 */
package app.member

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The member page's colours; palette entries are ARGB ints. */
class MemberColors(val background: Color, val primary: Color, val textPrimary: Color, val palette: MemberPalette)

/**
 * Raw ARGB ints, not Color, so callers wrap them in Color(...) before drawing, as
 * networkErrorContent does with hintTextColor.
 */
class MemberPalette(
    val hintTextColor: Int,
    val priceColor: Int,
    val selectedBackground: Int,
    val unselectedBorder: Int,
    val labelColor: Int,
)

/**
 * Positional arguments: background, primary, textPrimary, then the palette in the order hint text,
 * price, selected background, unselected border, label.
 */
private val memberColors = MemberColors(
    Color(0xFFFFF8EE), Color(0xFFE8552E), Color(0xFF1F1F1F),
    MemberPalette(0xFF8A8A8A.toInt(), 0xFF8A5A2B.toInt(), 0xFFFFEDE6.toInt(), 0xFFDDDDDD.toInt(), 0xFF333333.toInt()),
)

/**
 * Marked composable but reads no composition state; every call returns the one shared instance.
 */
@Composable
fun collectColors(): MemberColors = memberColors

/** A page-wide message with a retry button, for a failed load or an empty plan list. */
@Composable
fun networkErrorContent(title: String, description: String, onRetry: () -> Unit, modifier: Modifier) {
    // spacedBy with CenterVertically keeps 12 dp gaps and centres the whole group when the column
    // is given more height than it needs.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = collectColors().textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Medium)
        Text(description, color = Color(collectColors().palette.hintTextColor), fontSize = 14.sp)
        // Always enabled, so retry can be tapped as many times as the user likes.
        MemberActionButton("刷新", true, onRetry)
    }
}

/**
 * Enabled draws the page's primary colour; disabled draws grey and ignores taps.
 */
@Composable
private fun MemberActionButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    // Padding comes before background and clickable, so the 16 dp side margins stay outside both
    // the rounded fill and the touch area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .heightIn(min = 48.dp)
            .background(if (enabled) collectColors().primary else Color(0xFFBDBDBD), RoundedCornerShape(24.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
