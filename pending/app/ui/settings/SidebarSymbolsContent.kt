package app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.home.state.ScreenContentLambda
import app.member.DialogContentLambda
import app.settings.backup.LambdaDispatcher
import app.settings.backup.SideSymbolEntry
import app.settings.backup.UserSettings
import app.ui.EventBuilder
import app.ui2.AppPageComponents
import app.ui2.MeasureToIntStateLambda
import app.ui2.PanelActionHandler
import app.ui3.PageCloseAction
import speech.ClickHandler

val tabLabels = listOf("拼音", "数字")

@Composable
fun SidebarSymbolsScreen(
    settings: UserSettings,
    onNavigateBack: PageCloseAction,
    setSidebarSymbols: Function3<*, *, *, *>,
    modifier: Modifier
) {
    // The screen always opens on the first tab.
    val tabState = remember { mutableIntStateOf(0) }
    AppPageComponents.appPageScaffold(
        title = "侧边栏",
        modifier = modifier,
        onNavigateBack = onNavigateBack,
        content = ScreenContentLambda(6, settings, setSidebarSymbols, tabState)
    )
}

@Composable
fun SideSymbolTabView(i: Int, userSettings: UserSettings, onUpdateSidebarSymbols: Function3<*, *, *, *>) {
    // Tab 0 is pinyin and any other index means numbers, matching the order of tabLabels.
    val isPinyin = i == 0
    val src2: List<SideSymbolEntry>
    if (isPinyin) {
        src2 = userSettings.sidebarPinyinSymbols
    } else {
        src2 = userSettings.sidebarNumberSymbols
    }
    // Next id handed out to newly added rows
    val baseId = remember(i) { mutableLongStateOf(src2.size.toLong()) }
    // The rows are keyed on the tab index, so switching tabs rebuilds them from the other symbol
    // list.
    val list = remember(i) {
        val next = src2.size
        val items = ArrayList<SideSymbolRow>(next)
        // Loaded rows get ids 0 to size-1, so new ids starting at src2.size from baseId cannot
        // collide with them.
        var idx = 0
        for (item in src2) {
            // A blank value falls back to the key
            items.add(SideSymbolRow((idx++).toLong(), SideSymbolEntry(if (item.symbolValue.isBlank()) item.symbolKey else item.symbolValue, if (item.symbolValue.isBlank()) item.symbolKey else item.symbolValue)))
        }
        mutableStateOf(items)
    }

    LaunchedEffect(src2, ItemsUpdateLambda(src2, list, baseId))
    val cb = PanelActionHandler(isPinyin, onUpdateSidebarSymbols, userSettings, list, 3)

    SideSymbolListSection(list.value, userSettings.sidebarSymbolsEnabled, cb, ClickHandler(18, cb, baseId, list))
}

@Composable
fun SideSymbolListSection(list: List<SideSymbolRow>, enabled: Boolean, onChange: (List<SideSymbolRow>) -> Unit, onClear: () -> Unit) {
    AppPageComponents.sectionCard(content = DialogContentLambda(enabled, onClear, list, onChange))
}

@Composable
fun SideSymbolItem(row: SideSymbolRow, index: Int, list: List<SideSymbolRow>, enabled: Boolean, showDivider: Boolean, onChange: (List<SideSymbolRow>) -> Unit) {
    val offset = remember { mutableFloatStateOf(0f) }
    val rowH = remember { mutableIntStateOf(0) }
    val dragging = remember { mutableStateOf(false) }
    val swipe = rememberSwipeToDismissBoxState()

    LaunchedEffect(index, row.entry, SwipeResetLambda(swipe))

    // Swiping is disabled while the row is being dragged
    val canEdit = enabled && !dragging.value
    val contentRow = sideSymbolRowContent(row, onChange, list, index, enabled, rowH, dragging, offset)
    val background = SwipeBackgroundContent(swipe, enabled, onChange, list, index)

    Column(modifier = Modifier
        .fillMaxWidth()
        .onSizeChanged(MeasureToIntStateLambda(rowH, 4))
        .graphicsLayer(LambdaDispatcher(offset, 16))
        .zIndex(if (dragging.value) 1f else 0f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // Only an end-to-start swipe can dismiss a row. Gestures are also off when the section is
        // disabled.
        SwipeToDismissBox(state = swipe, backgroundContent = background, modifier = EventBuilder.decorate(Modifier
            .fillMaxWidth(), 10), enableDismissFromStartToEnd = false, enableDismissFromEndToStart = true, gesturesEnabled = canEdit, content = contentRow)

        if (showDivider) {
            HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp))
        }
    }
}

// Moves the row at index by delta positions; the list is returned unchanged if either position is out of range.
fun moveRow(rows: List<SideSymbolRow>, index: Int, delta: Int): List<SideSymbolRow> {
    val nextIndex = index + delta
    // A move past either end returns the same list instance, not a copy.
    if (index < 0 || index >= rows.size || nextIndex < 0 || nextIndex >= rows.size) return rows
    val next = rows.toMutableList()
    // Removing first and then inserting at nextIndex leaves the row exactly at nextIndex. For
    // example, [a,b,c,d] with index 1 and delta 2 becomes [a,c,d] and then [a,c,d,b]. nextIndex is
    // at most size-1, which is still a valid insert position after the removal.
    next.add(nextIndex, next.removeAt(index))
    return next
}

@Composable
fun SidebarSymbolsRoute(
    pageCloseAction: () -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    sidebarSymbolsScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        onChange = remember(model) { model::setSidebarSymbols },
        modifier = modifier,
    )
}
