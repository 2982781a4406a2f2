/*
 * Builds a settings page for editing two sidebar symbol lists, one under the pinyin tab and one
 * under the number tab. The route reads settings from the view model's UI state and passes them,
 * with the model's setSidebarSymbols, to the screen, which keeps the selected tab index. The tab
 * view copies the chosen list into rows with local numeric ids and sends edits through a
 * PanelActionHandler. The list section draws each row in a swipe box keyed by its id, shares one
 * drag state across rows, and appends a blank row on tap.
 */
package app.ui.settings

import app.ui2.PanelActionHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.settings.backup.SideSymbolEntry
import app.settings.backup.UserSettings
import app.ui2.appPageScaffold
import app.ui2.sectionCard
import com.valmetia.newime.feature.settings.SettingsViewModel

/**
 * Index 0 is the pinyin tab; SideSymbolTabView tests only for 0, so any other index shows the
 * number list.
 */
val tabLabels = listOf("拼音", "数字")

@Composable
fun SidebarSymbolsScreen(
    settings: UserSettings,
    onNavigateBack: () -> Unit,
    setSidebarSymbols: (Boolean, List<SideSymbolEntry>, List<SideSymbolEntry>) -> Unit,
    modifier: Modifier
) {
    // Held with plain remember, so the tab goes back to 0 whenever this screen leaves the
    // composition.
    val tabState = remember { mutableIntStateOf(0) }
    appPageScaffold(title = "侧边栏", modifier = modifier, onBack = onNavigateBack) {
        Row(Modifier.fillMaxWidth()) {
            tabLabels.forEachIndexed { index, label ->
                Text(label, Modifier.weight(1f).padding(vertical = 10.dp)
                    .selectable(tabState.intValue == index, role = Role.Tab) { tabState.intValue = index })
            }
        }
        SideSymbolTabView(tabState.intValue, settings, setSidebarSymbols)
    }
}

@Composable
fun SideSymbolTabView(i: Int, userSettings: UserSettings, onUpdateSidebarSymbols: (Boolean, List<SideSymbolEntry>, List<SideSymbolEntry>) -> Unit) {
    val isPinyin = i == 0
    val src2: List<SideSymbolEntry>
    if (isPinyin) {
        src2 = userSettings.sidebarPinyinSymbols
    } else {
        src2 = userSettings.sidebarNumberSymbols
    }
    // Next id handed out to newly added rows
    val baseId = remember(i) { mutableLongStateOf(src2.size.toLong()) }
    // Also keyed on the tab index only, so later changes to the stored list on the same tab do not
    // rebuild the rows here; the effect below handles those.
    val list = remember(i) {
        val next = src2.size
        val items = ArrayList<SideSymbolRow>(next)
        var idx = 0
        for (item in src2) {
            // A blank value falls back to the key
            items.add(SideSymbolRow((idx++).toLong(), SideSymbolEntry(item.symbolKey, if (item.symbolValue.isBlank()) item.symbolKey else item.symbolValue)))
        }
        mutableStateOf<List<SideSymbolRow>>(items)
    }

    // A change stored elsewhere (a restore, the other page) reloads the rows.
    LaunchedEffect(src2) { updateSideSymbolItems(src2, list, baseId) }
    // Built again on each recomposition from the current state holder and settings.
    val cb = PanelActionHandler(isPinyin, onUpdateSidebarSymbols, userSettings, list, 3)
    SideSymbolListSection(list.value, userSettings.sidebarSymbolsEnabled, cb) {
        // A new row gets the next free id and a blank entry for the user to fill.
        cb(list.value + SideSymbolRow(baseId.longValue++, SideSymbolEntry("", "")))
    }
}

@Composable
fun SideSymbolListSection(list: List<SideSymbolRow>, enabled: Boolean, onChange: (List<SideSymbolRow>) -> Unit, onClear: () -> Unit) {
    // The row being dragged, whether a drag runs, and how far it has gone since the last step.
    val dragIndex = remember { mutableIntStateOf(-1) }
    val dragging = remember { mutableStateOf(false) }
    val dragOffset = remember { mutableFloatStateOf(0f) }
    sectionCard {
        list.forEachIndexed { index, row ->
            key(row.id) {
                // Created inside key(row.id), so a row's swipe state moves with it when rows are
                // reordered instead of staying at its old position.
                val swipeState = rememberSwipeToDismissBoxState()
                SwipeToDismissBox(
                    swipeState,
                    backgroundContent = { SwipeBackgroundContent(swipeState, enabled, onChange, list, index) },
                    enableDismissFromStartToEnd = false,
                    gesturesEnabled = enabled,
                ) { SideSymbolRowContent(row, onChange, list, index, enabled, dragIndex, dragging, dragOffset) }
            }
            // Dividers go between rows, with none after the last.
            if (index < list.lastIndex) GroupDivider()
        }
        // The onClear callback here appends a row rather than clearing anything.
        Text("添加", Modifier.padding(12.dp).clickable(enabled = enabled, onClick = onClear))
    }
}

// Moves the row at index by delta positions; the list is returned unchanged if either position is out of range.
fun List<SideSymbolRow>.moveRow(index: Int, delta: Int): List<SideSymbolRow> {
    val rows = this
    val nextIndex = index + delta
    // With three rows, index 2 and delta 1 give nextIndex 3, which is out of range, so the same
    // list comes back.
    if (index < 0 || index >= rows.size || nextIndex < 0 || nextIndex >= rows.size) return rows
    val next = rows.toMutableList()
    // For [a, b, c] with index 0 and delta 2: removing a leaves [b, c], and inserting at 2 gives
    // [b, c, a].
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
    SidebarSymbolsScreen(
        settings = state.settings,
        onNavigateBack = pageCloseAction,
        setSidebarSymbols = remember(model) { model::setSidebarSymbols },
        modifier = modifier,
    )
}
