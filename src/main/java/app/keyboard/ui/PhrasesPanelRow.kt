/*
 * Lays out a horizontally scrolling strip of phrase-group tabs inside a caller's RowScope, one tab
 * per group in list order. The tab whose index equals selectedIndex is drawn in black with an
 * underline and scrolled into view. Tapping any tab asks pagerState, through scrollScope, to
 * scroll to that tab's page. phrases and phraseKeys are read with the same index, so phraseKeys
 * must be at least as long as phrases.
 */
package app.keyboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config2.PhraseGroupConfig
import app.ime.util.ImeMath
import app.ui.TextStyles
import app.ui2.ButtonEmphasis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PhrasesPanelRow(
    val phrases: List<PhraseGroupConfig>,
    val selectedIndex: Int,
    val phraseKeys: List<String>,
    val tabHeight: Dp,
    val scrollScope: CoroutineScope,
    val pagerState: PagerState
) {
    @Composable
    operator fun RowScope.invoke() {
        // With no groups, a weighted Spacer still takes up the remaining width, so siblings in the
        // parent row stay put.
        if (phrases.isEmpty()) {
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.weight(1f))
            return
        }

        // weight(1f) limits the strip to the space left in the parent row, and horizontalScroll
        // lets tabs past that width scroll.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            phrases.forEachIndexed { index, group ->
                val selected = selectedIndex == index
                // The requester is keyed by the group's key, not its position, so it is recreated
                // when a different group lands at this index.
                val bringIntoViewRequester = remember(phraseKeys[index]) { BringIntoViewRequester() }

                // Reruns when selection flips or the requester changes; if selectedIndex becomes 5
                // while tab 5 is scrolled off, that tab asks the scroll container to show it.
                LaunchedEffect(selected, bringIntoViewRequester) {
                    if (selected) bringIntoViewRequester.bringIntoView()
                }

                Row(
                    modifier = Modifier
                        .height(tabHeight)
                        .bringIntoViewRequester(bringIntoViewRequester)
                        .semantics(mergeDescendants = false) {
                            // Role.Tab plus this flag lets accessibility services report which tab
                            // is current.
                            this.selected = selected
                        }
                        .keyboardPressClickable(
                            role = Role.Tab,
                            emphasis = ButtonEmphasis.LIGHT
                        ) {
                            // scrollToPage suspends, so it runs in the caller's scope; the tap
                            // itself does not change selectedIndex, which only changes when the
                            // caller passes a new value.
                            scrollScope.launch { pagerState.scrollToPage(index) }
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier.fillMaxHeight(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = group.name,
                            modifier = Modifier.align(Alignment.Center),
                            color = if (selected) Color.Black else Color(ImeMath.currentColors().colors.keyboardSecondaryText),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = TextStyles.lineHeight(24.sp, 1.25f),
                            maxLines = 1
                        )
                        // The 10×3dp underline is always laid out and only turns transparent when
                        // unselected, so selecting a tab never changes its size.
                        Box(
                            modifier = Modifier
                                .width(10.dp)
                                .height(3.dp)
                                .align(Alignment.BottomCenter)
                                .offset(y = (-2).dp)
                                .background(if (selected) Color.Black else Color.Transparent)
                        )
                    }
                    // The 16dp gap follows every tab, including the last, and counts as part of
                    // the tab's clickable area.
                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(16.dp))
                }
            }
        }
    }
}
