/*
 * Renders the home screen by choosing loading, error, empty or content from a HomeUiState
 * snapshot; in the content case it shows a scrollable title row above a horizontal pager with one
 * page per tab. Tab selection is kept in sync both ways: a new selectedTab animates the pager to
 * that page, and a page the user settles on by swiping is reported back through onTabClick. Each
 * page is drawn by HomeTabPage according to its tab type, and pager flings go through a custom
 * nested-scroll connection built on the pager's default one.
 */
package app.home.state

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color
import app.config2.HomeTab
import app.config2.HomeTab2
import app.misc.rememberInteractionHapticClick
import app.ui2.AnnouncementDialogs.LocalAnnouncementHandler
import app.ui2.ButtonEmphasis
import app.ui2.PageEmptyContent
import app.ui2.NetworkErrorContent
import app.ui2.getAppPageBackground
import app.config2.ThemeSkinConfig
import app.ime.util.ImeMath
import com.valmetia.newime.feature.home.HomePagerNestedScrollConnection
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Stateless entry point: every change comes in through uiState and every user action leaves
 * through the callbacks, so the caller owns the selected tab.
 */
@Composable
internal fun HomeScreen(
    uiState: HomeUiState,
    onTabClick: (HomeTab2) -> Unit,
    onSkinClick: (ThemeSkinConfig) -> Unit,
    onThemeRefresh: () -> Unit,
    onRetry: () -> Unit,
    accessibilityReadingState: AccessibilityReadingState,
    onOpenAccessibilitySettings: () -> Unit,
    onAcceptPointReadingConsent: () -> Unit,
    onPointReadingEnabledChange: (Boolean) -> Unit,
    onSpeakPhrase: (String) -> Unit,
    phraseTemplateSelection: String? = null,
    onPhraseTemplateSelectionConsumed: () -> Unit = {},
    themeHeader: (@Composable () -> Unit)? = null,
    onThemeManage: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // 决定首页显示哪一种状态（加载中 / 错误 / 空 / 正常内容）。
    val state = when {
        // An error message takes precedence over everything else, even when tabs are already
        // loaded.
        uiState.errorMessage != null -> HomeContentState.Error
        // The loading box appears only before any tabs exist; with isLoading true and three tabs
        // the screen falls through to Content, so loaded pages stay visible.
        uiState.isLoading && uiState.tabs.isEmpty() -> HomeContentState.Loading
        // Reached only when there is no error and no load in progress, yet the tab list is empty.
        uiState.tabs.isEmpty() -> HomeContentState.Empty
        else -> HomeContentState.Content
    }
    when (state) {
        HomeContentState.Loading -> {
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .background(getAppPageBackground())
                    // 加载中语义描述，提升读屏可访问性。
                    .semantics { contentDescription = "主页加载中" },
            )
        }
        HomeContentState.Error -> {
            NetworkErrorContent(
                title = "首页加载失败",
                message = uiState.errorMessage ?: "",
                onRefresh = onRetry,
                modifier = modifier,
            )
        }
        HomeContentState.Empty -> {
            PageEmptyContent(
                title = "暂无可用首页内容",
                message = "请刷新后重试",
                onRefresh = onRetry,
                modifier = modifier,
            )
        }
        HomeContentState.Content -> {
            val tabs = uiState.tabs
            // 根据已选 tab 找到分页器的初始页索引（找不到则默认第 0 页）。
            val initialTabIndex = tabs.indexOfFirst { it.type == uiState.selectedTab }.coerceAtLeast(0)
            // initialPage is only used when the state is first created; later selection changes
            // move the pager through the first LaunchedEffect below. The pageCount lambda reads
            // the current tabs list.
            val pagerState = rememberPagerState(
                initialPage = initialTabIndex,
                pageCount = { tabs.size },
            )
            val flingBehavior = PagerDefaults.flingBehavior(state = pagerState)
            // With reverseScrolling false this is true only for a right-to-left layout, so fling
            // velocity can be flipped to match the visual direction.
            val reverseDirection = ScrollableDefaults.reverseDirection(
                LocalLayoutDirection.current,
                Orientation.Horizontal,
                false,
            )
            val pageNestedScrollConnection = PagerDefaults.pageNestedScrollConnection(
                state = pagerState,
                orientation = Orientation.Horizontal,
            )
            // Keyed on all four inputs, so the wrapper is rebuilt whenever the pager, its fling
            // behaviour, its default connection or the layout direction changes.
            val homePageScrollConnection = remember(
                pagerState,
                pageNestedScrollConnection,
                flingBehavior,
                reverseDirection,
            ) {
                // The wrapper is given the pager's current page offset fraction as its
                // velocityProvider, and a fling handler that runs performFling inside
                // pagerState.scroll, which holds the pager's scroll lock while the fling moves the
                // pages.
                HomePagerNestedScrollConnection(
                    defaultConnection = pageNestedScrollConnection,
                    velocityProvider = { pagerState.currentPageOffsetFraction },
                    onFling = { velocity ->
                        flingBehavior.run {
                            pagerState.scroll {
                                with(flingBehavior) {
                                    performFling(if (reverseDirection) -velocity else velocity)
                                }
                            }
                        }
                    },
                )
            }

            // 当用户点击标签（selected 变化）时，平滑滚动到对应页。
            LaunchedEffect(uiState.selectedTab, tabs) {
                // A selectedTab that is missing from tabs gives -1, and the pager is left where it
                // is.
                val targetIndex = tabs.indexOfFirst { it.type == uiState.selectedTab }
                if (targetIndex >= 0) {
                    pagerState.animateScrollToPage(targetIndex)
                }
            }
            // The collector below lives as long as pagerState and tabs are unchanged, so it reads
            // the latest selection through this holder instead of restarting on every selection
            // change.
            val currentSelectedTab = rememberUpdatedState(uiState.selectedTab)
            // 持续监听分页器停住的页码，把用户左右滑动同步回已选 tab。
            LaunchedEffect(pagerState, tabs) {
                // settledPage changes only once a swipe or animation comes to rest, and
                // distinctUntilChanged drops repeated values. getOrNull skips a page index that
                // falls outside a shorter tab list. Because the callback fires only when the tab
                // differs, selecting tab 2 animates to page 2, that page settles, and no second
                // onTabClick is sent.
                snapshotFlow { pagerState.settledPage }
                    .distinctUntilChanged()
                    .collectLatest { page ->
                        val nextTab = tabs.getOrNull(page)?.type ?: return@collectLatest
                        if (nextTab != currentSelectedTab.value) {
                            onTabClick(nextTab)
                        }
                    }
            }

            // The second background is drawn over the first, so the theme page colour covers the
            // base page background wherever it is opaque.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    // 全屏背景先用基色叠一层，再统一套主题背景色。
                    .background(getAppPageBackground())
                    .background(Color(ImeMath.currentColors().colors.page)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 顶部标签行，点击即切换标签。
                HomeTabRow(
                    tabs = tabs,
                    selected = uiState.selectedTab,
                    onSelect = onTabClick,
                )
                if (tabs.isNotEmpty()) {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.weight(1f),
                        flingBehavior = flingBehavior,
                        pageNestedScrollConnection = homePageScrollConnection,
                    ) { page ->
                        val tab = tabs[page]
                        // Only the pager's current page gets pointReadingEnabled true;
                        // neighbouring pages composed during a swipe get false. The phrase page's
                        // manage action is wired to onRetry.
                        HomeTabPage(
                            tab = tab.type,
                            uiState = uiState,
                            pointReadingEnabled = pagerState.currentPage == page,
                            onSkinClick = onSkinClick,
                            onThemeRefresh = onThemeRefresh,
                            onManagePhrases = onRetry,
                            accessibilityReadingState = accessibilityReadingState,
                            onOpenAccessibilitySettings = onOpenAccessibilitySettings,
                            onAcceptPointReadingConsent = onAcceptPointReadingConsent,
                            onPointReadingEnabledChange = onPointReadingEnabledChange,
                            onSpeakPhrase = onSpeakPhrase,
                            phraseTemplateSelection = phraseTemplateSelection,
                            onPhraseTemplateSelectionConsumed = onPhraseTemplateSelectionConsumed,
                            themeHeader = themeHeader,
                            onThemeManage = onThemeManage,
                        )
                    }
                }
            }
        }
    }
}

// 根据 tab 类型渲染对应的页面内容（主题页 / 点读页 / 快捷语页）。
@Composable
private fun HomeTabPage(
    tab: HomeTab2,
    uiState: HomeUiState,
    pointReadingEnabled: Boolean,
    onSkinClick: (ThemeSkinConfig) -> Unit,
    onThemeRefresh: () -> Unit,
    onManagePhrases: () -> Unit,
    accessibilityReadingState: AccessibilityReadingState,
    onOpenAccessibilitySettings: () -> Unit,
    onAcceptPointReadingConsent: () -> Unit,
    onPointReadingEnabledChange: (Boolean) -> Unit,
    onSpeakPhrase: (String) -> Unit,
    phraseTemplateSelection: String?,
    onPhraseTemplateSelectionConsumed: () -> Unit,
    themeHeader: (@Composable () -> Unit)?,
    onThemeManage: () -> Unit,
) {
    // Theme and Phrases have their own screens; every other tab type goes to the shared scrolling
    // column.
    when (tab) {
        HomeTab2.Theme -> {
            ThemeTab(
                uiState = uiState,
                onSkinClick = onSkinClick,
                onRefresh = onThemeRefresh,
                header = themeHeader,
                onTryKeyboard = onThemeManage,
                modifier = Modifier.fillMaxSize(),
            )
        }

        HomeTab2.Phrases -> {
            // 快捷语标签。
            PhrasesTab(
                uiState = uiState,
                onSpeakPhrase = { onSpeakPhrase(it.text) },
                onRetry = onManagePhrases,
                initialPhraseGroupName = phraseTemplateSelection,
                onInitialGroupHandled = onPhraseTemplateSelectionConsumed,
            )
        }

        else -> {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 15.dp, vertical = 15.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Inside the shared column only VoiceReading renders content; any other tab type
                // shows an empty scrolling column with padding.
                if (tab == HomeTab2.VoiceReading) {
                    // 点读标签：取首个点读入口的视频地址。
                    val entry = uiState.voiceReadings.firstOrNull()
                    // playing comes from pointReadingEnabled, so the video is only marked as
                    // playing while its page is the current pager page.
                    VoiceReadingTab(
                    videoUrl = entry?.videoUrl.orEmpty(),
                    playing = pointReadingEnabled,
                    accessibilityReadingState = accessibilityReadingState,
                    onOpenAccessibilitySettings = onOpenAccessibilitySettings,
                    onAcceptPointReadingConsent = onAcceptPointReadingConsent,
                    onPointReadingEnabledChange = onPointReadingEnabledChange,
                    )
                }
            }
        }
    }
}

// 顶部可横向滚动的标签行。
@Composable
private fun HomeTabRow(
    tabs: List<HomeTab>,
    selected: HomeTab2,
    onSelect: (HomeTab2) -> Unit,
) {
    // The announcement handler is read once from the composition local and captured by every tab's
    // click handler.
    val announcementHandler = LocalAnnouncementHandler.current
    // horizontalScroll lets the row be wider than the screen when titles do not fit, with 16 dp
    // between titles.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tabs.forEach { tab ->
            val isSelected = selected == tab.type
            // indication null removes the visual ripple, and rememberInteractionHapticClick wraps
            // the click with LIGHT haptic feedback. Both are remembered per position in the loop,
            // so reordering tabs can pair a remembered value with a different tab.
            val clickableModifier = Modifier
                .heightIn(min = 44.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = rememberInteractionHapticClick(
                        ButtonEmphasis.LIGHT,
                        onClick = {
                            if (selected != tab.type) {
                                // The screen-reader announcement is made only when switching to a
                                // different tab, while onSelect is still called when the current
                                // tab is tapped again.
                                announcementHandler("已切换至${tab.title}标签")
                            }
                            onSelect(tab.type)
                        },
                    ),
                )
                .wrapContentHeight(Alignment.CenterVertically)
            // The selected title is fully opaque at 30 sp SemiBold with a 42 sp line height; the
            // others use 0.7 alpha, 24 sp, Medium weight and a 34 sp line height, all in the
            // theme's title colour.
            Text(
                text = tab.title,
                modifier = clickableModifier,
                color = Color(ImeMath.currentColors().colors.textTitle)
                    .copy(alpha = if (isSelected) 1f else 0.7f),
                fontSize = if (isSelected) 30.sp else 24.sp,
                lineHeight = if (isSelected) 42.sp else 34.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
            )
        }
    }
}
