/*
 * Lays out a screen body inside a caller's Column as two stacked regions. The upper region scrolls
 * and takes the leftover height. The lower region keeps its natural height and holds the
 * agreements, the primary button and a text action. Both branches pass the same isChecked,
 * isEnabled, onDismiss, onAmountChanged and onConfirmClick to the helpers. They differ in padding,
 * spacing, the emphasis flag, the second primaryButton argument, and which text action and
 * callback are shown. As a ColumnScope extension it must be called inside a Column so that weight
 * is available.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ime.app.R

/**
 * Body of the weekly activity confirmation canvas; [showConfirmation] selects which of the two layouts is shown.
 */
@Composable
fun ColumnScope.WeeklyActivityCanvas(
    showConfirmation: Boolean,
    isChecked: Boolean,
    onDismiss: () -> Unit,
    onAmountChanged: (Boolean) -> Unit,
    isEnabled: Boolean,
    onConfirmClick: () -> Unit,
    onFreeClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // onFreeClick is reachable only in this branch and onBackClick only in the else branch, so
    // each callback is wired to one layout.
    if (showConfirmation) {
        // weight(1f) lets this region absorb the space left over, which keeps the bottom column at
        // the bottom edge. verticalScroll lets taller content scroll instead of pushing the
        // buttons off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 10.dp, end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Draws a 12dp rounded card filled with checkColor behind the heading and the renewal
            // terms. The notice below stays outside this card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(checkColor, RoundedCornerShape(12.dp)),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Box children overlap and are placed by offsets. The title spans y 17 to 62 and
                // the subtitle spans 68 to 88, so both fit inside the 94dp height with a 6dp gap
                // between them.
                Box(modifier = Modifier.fillMaxWidth().height(94.dp)) {
                    // TopEnd alignment with a 10dp downward offset places the shield in the
                    // top-right corner, behind the images that are drawn after it.
                    shield(
                        showsBackgroundGlow = true,
                        modifier = Modifier.align(Alignment.TopEnd).offset(y = 10.dp)
                    )
                    // The x offset of 13dp is the same for the title and the subtitle, so their
                    // left edges line up.
                    artwork(
                        resId = R.drawable.activity_confirmation_title,
                        width = 191.dp,
                        height = 45.dp,
                        description = "\u5f00\u901a\u524d\u8bf7\u786e\u8ba4",
                        modifier = Modifier.offset(x = 13.dp, y = 17.dp)
                    )
                    artwork(
                        resId = R.drawable.activity_confirmation_subtitle,
                        width = 180.dp,
                        height = 20.dp,
                        description = "\u4eca\u5929\u652f\u4ed81\u5143\uff0c\u4f7f\u75287\u5929",
                        modifier = Modifier.offset(x = 13.dp, y = 68.dp)
                    )
                }
                renewalTerms()
            }
            // Width is 343dp here and 278dp in the else branch.
            noMonthlyNotice(width = 343.dp)
        }
        // This column has no weight, so it keeps its natural height below the scrolling region.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only emphasis differs between branches (true here). The other arguments are
            // forwarded unchanged.
            agreements(
                isChecked = isChecked,
                onDismiss = onDismiss,
                onAmountChanged = onAmountChanged,
                emphasis = true,
                isEnabled = isEnabled
            )
            // Positional arguments. The first is true in both branches, and the second follows the
            // branch (true here).
            primaryButton(true, true, isEnabled, onConfirmClick)
            textAction(
                resId = R.drawable.activity_free_label,
                width = 105.dp,
                height = 21.dp,
                description = "\u770b\u5e7f\u544a\u514d\u8d39\u9886\u53d6",
                onClick = onFreeClick
            )
        }
    } else {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 15.dp, top = 18.dp, end = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The shield has no glow here and is centred by the column's alignment rather than
            // offset. A 2dp spacer separates it from the heading.
            shield(showsBackgroundGlow = false)
            Spacer(Modifier.height(2.dp))
            // With no offsets, the title and subtitle are centred and spaced 3dp apart.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                artwork(
                    resId = R.drawable.activity_confirmation_title,
                    width = 191.dp,
                    height = 45.dp,
                    description = "\u5f00\u901a\u524d\u8bf7\u786e\u8ba4"
                )
                artwork(
                    resId = R.drawable.activity_confirmation_subtitle,
                    width = 180.dp,
                    height = 20.dp,
                    description = "\u4eca\u5929\u652f\u4ed81\u5143\uff0c\u4f7f\u75287\u5929"
                )
                renewalTerms()
                // In this branch the notice shares the inner column with the renewal terms, and no
                // card is drawn behind them.
                noMonthlyNotice(width = 278.dp)
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 16.dp, end = 15.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            agreements(
                isChecked = isChecked,
                onDismiss = onDismiss,
                onAmountChanged = onAmountChanged,
                emphasis = false,
                isEnabled = isEnabled
            )
            // The second argument is false here, in contrast to true in the confirmation branch.
            primaryButton(true, false, isEnabled, onConfirmClick)
            // This text action calls onBackClick, in place of onFreeClick in the other branch.
            textAction(
                resId = R.drawable.activity_back_label,
                width = 70.dp,
                height = 16.dp,
                description = "\u8fd4\u56de\u518d\u770b\u770b",
                onClick = onBackClick
            )
        }
    }
}
