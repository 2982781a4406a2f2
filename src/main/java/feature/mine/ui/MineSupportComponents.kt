/*
 * Building blocks shared by the mine sub-pages: colour and feedback-kind constants, and
 * composables that apply the pages' styling to titles, cards and lists. Colours are stored as Long
 * ARGB values and become Color only where they are drawn. The refreshable list keeps its
 * LazyColumn even when empty and draws the empty text over it, so a pull can still start a
 * refresh.
 */
package feature.mine.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The mine sub-pages' text and surface colours, as ARGB. */
internal object AppColors {
    /**
     * Each name repeats its own hex value, and const Long keeps them compile-time constants.
     */
    const val C111827 = 0xFF111827
    const val C6366F1 = 0xFF6366F1
    const val C64748B = 0xFF64748B
    const val C6B7280 = 0xFF6B7280
    const val C94A3B8 = 0xFF94A3B8
    const val C9CA3AF = 0xFF9CA3AF
    const val CDC2626 = 0xFFDC2626
    const val CFFFFFF = 0xFFFFFFFF
}

/** The report page's two kinds of submission; a complaint needs a contact. */
internal enum class FeedbackType(val label: String) {
    /**
     * Each kind carries its display text as label, apart from its enum name.
     */
    COMPLAINT("投诉"),
    FEEDBACK("反馈"),
}

/** A customer-service contact: its label and the link (or number) it opens. */
internal data class ServiceLinkItem(val label: String, val link: String)

/**
 * Every section heading uses this one colour constant, 16 sp and medium weight.
 */
@Composable
internal fun SectionTitle(text: String) {
    Text(text = text, color = Color(AppColors.C111827), fontSize = 16.sp, fontWeight = FontWeight.Medium)
}

/** A card that is one click target. */
@Composable
internal fun ClickableCardContainer(onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The click modifier sits on the outer Box, so the whole card, padding included, responds to
    // presses.
    Box(modifier = Modifier.fillMaxWidth().minePressClickable(onClick = onClick)) {
        FidelityFaqCard { androidx.compose.foundation.layout.Column(Modifier.padding(12.dp), content = content) }
    }
}

/** A pull-to-refresh list, refreshing while [loading]; with no items it shows the empty text. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun <T> RefreshableLazyList(
    items: List<T>,
    listState: LazyListState,
    onRefresh: () -> Unit,
    verticalSpacing: Dp,
    loading: Boolean,
    emptyText: String?,
    itemContent: @Composable (T) -> Unit,
) {
    // The indicator follows loading, so it stays until the caller clears loading; onRefresh only
    // has to start the work.
    PullToRefreshBox(isRefreshing = loading, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(verticalSpacing),
        ) {
            items(items) { itemContent(it) }
        }
        // A null or blank emptyText shows no message, so a page can leave an empty list bare.
        if (items.isEmpty() && !emptyText.isNullOrBlank()) {
            Text(text = emptyText, modifier = Modifier.align(Alignment.Center), color = Color(AppColors.C9CA3AF), fontSize = 14.sp)
        }
    }
}
