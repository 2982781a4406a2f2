/*
 * Supplies the page body for the home screen's horizontal pager: the pager calls an instance with
 * a page index, which becomes that page's tab and is passed to homeTabPage along with every stored
 * callback. The instance holds no state of its own. Each call reads themeState and pagerState as
 * they are at composition, so the selected flag and the label follow both the UI state and the
 * pager's settled position.
 */
package app.home.state

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import app.config2.HomeTab2

/**
 * 首页主内容区内容
 */
internal class HomePagerContent(
    private val themeState: HomeUiState,
    private val pagerState: PagerState,
    private val onItemClick: (HomeTab2?) -> Unit,
    private val onBuyClick: () -> Unit,
    private val onDetailClick: () -> Unit,
    private val extraOptions: AccessibilityReadingState,
    private val onLongPress: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onNameChange: (String) -> Unit,
    private val onPreview: (String) -> Unit,
    private val phrasesLabel: String,
    private val onEdit: () -> Unit,
    private val content: (String, HomeTab2?) -> Unit,
    private val onBack: () -> Unit
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: PagerScope, index: Int) {
        // Indexes tabs directly, so the pager's page count must not exceed themeState.tabs.size or
        // this throws.
        val tab = themeState.tabs[index].type
        // A page counts as selected only when the state and the pager agree. Mid-swipe from page 0
        // to page 1, with selectedTab already set to tab 1, settledPage is still 0, so page 1
        // stays unselected until the pager settles.
        val isSelected = themeState.selectedTab == tab && pagerState.settledPage == index
        // Depends on the selected tab, not on this page's tab: while Phrases is selected every
        // composed page gets phrasesLabel, and otherwise every page gets null.
        val labelOverride =
            if (themeState.selectedTab == HomeTab2.Phrases) phrasesLabel else null
        homeTabPage(
            tab = tab,
            themeState = themeState,
            isSelected = isSelected,
            onItemClick = onItemClick,
            onBuyClick = onBuyClick,
            onDetailClick = onDetailClick,
            extraOptions = extraOptions,
            onLongPress = onLongPress,
            onDismiss = onDismiss,
            onNameChange = onNameChange,
            onPreview = onPreview,
            labelOverride = labelOverride,
            onEdit = onEdit,
            content = content,
            onBack = onBack
        )
    }
}
