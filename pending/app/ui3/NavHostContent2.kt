/*
 * Bundles the state holders, callbacks, repositories and settings the navigation graph uses. When
 * invoked with the scaffold's inner padding, it composes a width-capped NavHost. Only
 * navController and startRoute go straight to NavHost; the other values are handed to AppNavGraph,
 * whose instance becomes the graph builder. The four transition objects are remembered once, while
 * the builder is remembered against nearly all constructor values. The caller's state therefore
 * reaches AppNavGraph on first composition and again whenever one of those keys changes.
 */
package app.ui3

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import app.account.AccountRepository
import app.ads.AdController
import app.ads.AppAdUiState
import app.enums.FeedbackMode
import app.home.state.AccessibilityReadingState
import app.remote.AuthRepository
import app.settings.backup.UserSettings
import app.settings.backup.SettingsRepository
import app.settings.backup.SpeechSpeakerCatalog

/**
 * NavHost 装配块：按内边距铺满并顶部居中，内含四个转场与导航图构建器。
 */
class NavHostContent2(
    val navController: NavHostController,
    val startRoute: String,
    val uiState: androidx.compose.runtime.State<Any?>,
    val onNavigateBack: () -> Unit,
    val loadingState: androidx.compose.runtime.State<Any?>,
    val errorState: androidx.compose.runtime.MutableState<Any?>,
    val refreshState: androidx.compose.runtime.MutableState<Any?>,
    val themeMode: AccessibilityReadingState,
    val selectedTab: androidx.compose.runtime.MutableState<Any?>,
    val scrollState: androidx.compose.runtime.State<Any?>,
    val bottomBarState: androidx.compose.runtime.State<Any?>,
    val onDestinationChanged: (Any?) -> Unit,
    val searchQuery: androidx.compose.runtime.MutableState<Any?>,
    val dialogState: androidx.compose.runtime.MutableState<Any?>,
    val menuState: androidx.compose.runtime.MutableState<Any?>,
    val isDarkTheme: Boolean,
    val animationState: androidx.compose.runtime.MutableState<Any?>,
    val transitionDuration: Long,
    val snackbarState: androidx.compose.runtime.MutableState<Any?>,
    val sheetState: androidx.compose.runtime.MutableState<Any?>,
    val focusState: androidx.compose.runtime.MutableState<Any?>,
    val listState: androidx.compose.runtime.MutableState<Any?>,
    val context: Context,
    val repository: SettingsRepository,
    val settingsStore: AdController,
    val pageBinder: AppAdUiState,
    val isOnboarding: Boolean,
    val permissionState: androidx.compose.runtime.MutableState<Any?>,
    val sessionHolder: UpdateUiState,
    val timeoutState: androidx.compose.runtime.State<Any?>,
    val navigator: AuthRepository,
    val colorScheme: AccountRepository,
    val preferences: FeedbackMode,
    val onFinish: () -> Unit,
    val dataSource: SpeechSpeakerCatalog,
    val contentBuilder: (Any?, Any?, Any?) -> Unit,
    val onClick: (Any?) -> Unit,
    val appConfig: AppConfig,
    val candidateState: androidx.compose.runtime.MutableState<Any?>,
    val layoutState: androidx.compose.runtime.MutableState<Any?>,
    val inputConfig: InputConfig,
    val panelState: androidx.compose.runtime.MutableState<Any?>,
    val onLaunch: () -> Unit,
    val showBottomBar: Boolean,
    val cursorState: androidx.compose.runtime.MutableState<Any?>,
    val onDismiss: () -> Unit,
    val hintState: androidx.compose.runtime.MutableState<Any?>,
    val pagerState: androidx.compose.runtime.State<Any?>,
    val onSelect: (Any?) -> Unit,
    val filterState: androidx.compose.runtime.State<Any?>,
    val themeRepository: HomeTab2,
    val dispatcher: UserSettings,
    val contentState: androidx.compose.runtime.MutableState<Any?>,
    val styleState: androidx.compose.runtime.MutableState<Any?>,
) {
    /**
     * NavHost 总入口 Composable。
     */
    @Composable
        operator fun invoke(innerPadding: androidx.compose.foundation.layout.PaddingValues) {
        // The same insets are applied as padding and then marked consumed, so inset-aware
        // modifiers inside destinations treat them as already handled. Without the consume step,
        // such content would be offset for the scaffold's bars a second time.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .consumeWindowInsets(innerPadding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // widthIn comes before fillMaxSize so the fill is limited to 600.dp. Reversed,
            // fillMaxSize would first fix the width to the full available size and the cap would
            // have no effect. For example, in a 900.dp-wide Box the NavHost is 600.dp wide and
            // TopCenter leaves 150.dp on each side, while in a 360.dp-wide Box it fills all
            // 360.dp.
            val navModifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxSize()

            // Each transition object is remembered with no keys, so the same instance is reused on
            // every recomposition. enterTransition and exitTransition apply on forward navigation,
            // and popEnterTransition and popExitTransition apply when the back stack is popped.
            NavHost(
                navController = navController,
                startDestination = startRoute,
                modifier = navModifier,
                enterTransition = remember { NavigationLambdas(27) },
                exitTransition = remember { NavigationLambdas(28) },
                popEnterTransition = remember { NavigationLambdas(29) },
                popExitTransition = remember { ConfigLambda(0) },
                // 导航图构建器随所捕获的值重建；contentState 与 styleState 不作为 key
                builder = remember(
                    navController,
                    uiState,
                    onNavigateBack,
                    loadingState,
                    errorState,
                    refreshState,
                    themeMode,
                    selectedTab,
                    scrollState,
                    bottomBarState,
                    onDestinationChanged,
                    searchQuery,
                    dialogState,
                    menuState,
                    isDarkTheme,
                    animationState,
                    transitionDuration,
                    snackbarState,
                    sheetState,
                    focusState,
                    listState,
                    context,
                    repository,
                    settingsStore,
                    pageBinder,
                    isOnboarding,
                    permissionState,
                    sessionHolder,
                    timeoutState,
                    navigator,
                    colorScheme,
                    preferences,
                    onFinish,
                    dataSource,
                    contentBuilder,
                    onClick,
                    appConfig,
                    candidateState,
                    layoutState,
                    inputConfig,
                    panelState,
                    onLaunch,
                    showBottomBar,
                    cursorState,
                    onDismiss,
                    hintState,
                    pagerState,
                    onSelect,
                    filterState,
                    themeRepository,
                    dispatcher,
                ) {
                    // AppNavGraph is constructed inside remember, so the instance NavHost uses as
                    // its builder is made on first composition and again only when a key differs
                    // by equals. State objects and lambdas compare by identity, so a new value
                    // inside a state keeps the builder. isDarkTheme going from true to false, or a
                    // new transitionDuration, makes a new builder, and NavHost then builds a new
                    // graph from it. Arguments are positional and ordered differently from the
                    // constructor and the key list, so a new value must be added to all three in
                    // their own orders.
                    AppNavGraph(
                        navController,
                        themeMode,
                        onDestinationChanged,
                        context,
                        repository,
                        settingsStore,
                        pageBinder,
                        isOnboarding,
                        sessionHolder,
                        dataSource,
                        contentBuilder,
                        onClick,
                        inputConfig,
                        showBottomBar,
                        appConfig,
                        onDismiss,
                        navigator,
                        onSelect,
                        themeRepository,
                        dispatcher,
                        onNavigateBack,
                        uiState,
                        loadingState,
                        errorState,
                        refreshState,
                        selectedTab,
                        scrollState,
                        bottomBarState,
                        contentState,
                        searchQuery,
                        dialogState,
                        menuState,
                        isDarkTheme,
                        transitionDuration,
                        animationState,
                        snackbarState,
                        sheetState,
                        focusState,
                        listState,
                        permissionState,
                        timeoutState,
                        styleState,
                        colorScheme,
                        preferences,
                        onFinish,
                        candidateState,
                        layoutState,
                        onLaunch,
                        panelState,
                        cursorState,
                        hintState,
                        pagerState,
                        filterState,
                    )
                },
            )
        }
    }
}
