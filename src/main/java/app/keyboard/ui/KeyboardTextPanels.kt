/*
 * Renders the keyboard's clipboard and phrase panels in Compose. ClipboardPanel cuts the clipboard
 * history to the limit and then shows it in one of three layouts: a lazy list, a two-column lazy
 * grid, or ClipboardFlexItems, which measures text ahead of layout so each pair of items shares
 * one row height. PhrasesPanel gives each phrase group a unique key and drives both the header
 * tabs and a HorizontalPager from one pager state. Each page is a PhrasesPage that shows
 * PhraseItemCard entries as a list or in PhrasesWaterfallGrid. Clipboard taps pass the raw string
 * to onAction, while phrase taps send a CommitTextEvent with KeyType.PHRASE.
 */
package app.keyboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.config2.PhraseGroupConfig
import app.config2.PhraseItemConfig
import app.config2.PhraseUiMode
import app.dispatch.Chat
import app.dispatch.CommitTextEvent
import app.dispatch.ImeAction
import app.dispatch.KeyType
import app.keyboard.theme.scaledLineHeight
import app.ui.KeyboardSkin
import app.ui2.ButtonEmphasis
import app.ui2.appCopy
import app.ui2.IllustratedEmptyState
import com.ggdfwl.imezmsrf.R
import kotlin.math.roundToInt

/** The clipboard panel's layouts (list, two-column grid, rows sized to their text) are the clipboard settings' ones. */
typealias CandidateLayout = app.settings.backup.ClipboardLayout

/**
 * Lays clipboard entries out two per row, and each row is as tall as the taller of its two texts.
 * Heights are measured in dp during composition and then converted to pixels inside a custom
 * Layout, which scrolls vertically.
 */
@Composable
private fun ClipboardFlexItems(
    items: List<String>,
    skin: KeyboardSkin,
    modifier: Modifier,
    onAction: (String) -> Unit,
) {
    val density = LocalDensity.current
    val textStyle = LocalTextStyle.current
    val textMeasurer = rememberTextMeasurer()
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val horizontalGap = 8.dp
        val verticalGap = 8.dp
        val itemVerticalPadding = 8.dp
        val itemHorizontalPadding = 10.dp
        // Widths here are dp values taken as plain floats. For example, with maxWidth 328dp and an
        // 8dp gap, each column is 160dp, and after 10dp padding on each side the text gets 140dp.
        val availableWidth = maxWidth.value
        val gapValue = horizontalGap.value
        val contentWidth = (availableWidth - gapValue).coerceAtLeast(0f) / 2f
        val itemWidth = (contentWidth - itemHorizontalPadding.value * 2f).coerceAtLeast(0f)
        // For each pair of items, this measures both texts and keeps the taller one, plus vertical
        // padding, with a floor of 36dp. A one-line text 20dp tall gives 20+16=36. A two-line text
        // 40dp tall gives 56, which the row then uses for both cells.
        val rowHeights =
            remember(items, itemWidth, textStyle, itemVerticalPadding) {
                items
                    .chunked(2)
                    .map { rowItems ->
                        rowItems.maxOf { item ->
                            val maxLines = 2
                            // The text is measured with newlines escaped, the same way it is
                            // displayed, so the measured height matches the Text that will be
                            // shown.
                            val textHeight =
                                textMeasurer
                                    .measure(
                                        text = item.replace("\n", "\\n"),
                                        style = textStyle,
                                        constraints = androidx.compose.ui.unit.Constraints(maxWidth = with(density) { itemWidth.dp.toPx().toInt() }),
                                        maxLines = maxLines,
                                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                                    )
                                    .size
                                    .height
                            with(density) {
                                (textHeight.toDp() + itemVerticalPadding * 2).value
                            }
                        }.coerceAtLeast(36f)
                    }
            }

        Layout(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            measurePolicy =
                MeasurePolicy { measurables, constraints ->
                    val columns = 2
                    // From here on, values are pixels. The constraints width is finite because
                    // fillMaxWidth sits inside BoxWithConstraints; only the height is unbounded,
                    // because of verticalScroll.
                    val totalWidthValue = constraints.maxWidth.toFloat()
                    val totalHorizontalGapValue = horizontalGap.roundToPx().toFloat()
                    val totalVerticalGapValue = verticalGap.roundToPx().toFloat()
                    val cellWidth = (totalWidthValue - totalHorizontalGapValue) / columns
                    // This is ceiling division, so 5 items give 3 rows and the last row holds one
                    // item.
                    val rowCount = (measurables.size + columns - 1) / columns
                    // Row heights are only as many as needed for rowCount. With no items, rowCount
                    // is 0 and the list stays empty, so the sum below is 0.
                    val rowHeightsPx =
                        rowHeights.map { height ->
                            androidx.compose.ui.unit.Dp(height).roundToPx().coerceAtLeast(0)
                        }.take(rowCount).ifEmpty { List(rowCount) { 0 } }
                    // Gaps go only between rows. For example, three rows of 90px with a 21px gap
                    // give 270 + 42 = 312.
                    val totalHeight = rowHeightsPx.sum() + totalVerticalGapValue.roundToInt() * (rowCount - 1).coerceAtLeast(0)
                    val placeables =
                        measurables.mapIndexed { index, measurable ->
                            val row = index / columns
                            // Fixed constraints make each Text fill its whole cell, so the
                            // clickable area covers the full cell and not just the glyphs.
                            measurable.measure(
                                Constraints.fixed(
                                    width = cellWidth.roundToInt().coerceAtLeast(0),
                                    height = rowHeightsPx.getOrElse(row) { 0 },
                                ),
                            )
                        }
                    layout(
                        width = constraints.maxWidth,
                        height = totalHeight.coerceAtLeast(0),
                    ) {
                        // yPosition adds up row heights plus gaps, so every row starts below the
                        // tallest cell of the row above it.
                        var yPosition = 0
                        for (rowIndex in 0 until rowCount) {
                            val rowHeight = rowHeightsPx.getOrElse(rowIndex) { 0 }
                            for (columnIndex in 0 until columns) {
                                val itemIndex = rowIndex * columns + columnIndex
                                // getOrNull skips the empty second cell of an odd last row.
                                placeables.getOrNull(itemIndex)?.placeRelative(
                                    x = (columnIndex * (cellWidth + totalHorizontalGapValue)).roundToInt(),
                                    y = yPosition,
                                )
                            }
                            yPosition += rowHeight + totalVerticalGapValue.roundToInt()
                        }
                    }
                },
            content = {
                items.forEach { item ->
                    val display = item.replace("\n", "\\n")
                    Text(
                        text = display,
                        color = skin.textColor,
                        style = textStyle,
                        maxLines = 2,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                        modifier =
                            Modifier
                                .keyboardPressClickable(onClick = { onAction(item) })
                                .padding(horizontal = itemHorizontalPadding, vertical = itemVerticalPadding),
                    )
                }
            },
        )
    }
}

/**
 * Picks what the clipboard panel shows: a disabled notice, an empty state, or the entries in the
 * chosen layout. Taps return the original entry text through onAction.
 */
@Composable
fun ClipboardPanel(
    skin: KeyboardSkin,
    clipboardLayout: CandidateLayout,
    enabled: Boolean,
    historyLimit: Int,
    clipboardItems: List<String>,
    onAction: (String) -> Unit,
) {
    val emptyText = appCopy("keyboard.clipboardEmpty", "暂无剪贴板内容")
    // When the feature is disabled the list is cleared. A negative historyLimit is raised to 0,
    // which also gives an empty list. With a limit of 20 and 35 entries, only the first 20 are
    // kept.
    val items =
        remember(clipboardItems, enabled, historyLimit) {
            if (!enabled) {
                emptyList()
            } else {
                clipboardItems.take(historyLimit.coerceAtLeast(0))
            }
        }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.fillMaxSize(),
    ) {
        Text("剪贴板", color = skin.textColor, style = MaterialTheme.typography.titleSmall)
        // The branches are checked in order, so a disabled clipboard shows its notice before the
        // empty check runs, and a layout is chosen only when there are items.
        when {
            !enabled -> {
                Text("剪贴板记录已关闭", color = skin.textColor.copy(alpha = 0.7f))
            }
            items.isEmpty() -> {
                IllustratedEmptyState(
                    title = emptyText,
                    modifier = Modifier.fillMaxWidth().height(160.dp),
                    color = skin.textColor.copy(alpha = 0.7f),
                )
            }
            clipboardLayout == CandidateLayout.LIST -> {
                // weight(1f) lets the list take the height left under the title, so the lazy list
                // has a bounded height to scroll in.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    content = {
                        items(items) { item ->
                            ClipboardItem(
                                value = item,
                                skin = skin,
                                modifier = Modifier.fillMaxWidth(),
                                onAction = onAction,
                            )
                        }
                    },
                )
            }
            clipboardLayout == CandidateLayout.GRID -> {
                androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    content = {
                        items(items) { item ->
                            ClipboardItem(
                                value = item,
                                skin = skin,
                                modifier = Modifier.fillMaxWidth(),
                                onAction = onAction,
                            )
                        }
                    },
                )
            }
            else -> {
                // Any layout other than LIST or GRID falls through to the text-sized rows.
                ClipboardFlexItems(
                    items = items,
                    skin = skin,
                    modifier = Modifier.weight(1f),
                    onAction = onAction,
                )
            }
        }
    }
}

/**
 * Shows one entry in at most two lines. Newlines are shown as a literal backslash-n so line breaks
 * do not waste lines, but onAction still gets the unescaped value.
 */
@Composable
private fun ClipboardItem(
    value: String,
    skin: KeyboardSkin,
    modifier: Modifier,
    onAction: (String) -> Unit,
) {
    val display = remember(value) { value.replace("\n", "\\n") }
    Text(
        text = display,
        color = skin.textColor,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        modifier =
            modifier
                .keyboardPressClickable(
                    onClick = { onAction(value) },
                ),
    )
}

/**
 * Shows phrase groups as swipeable pages under a header with a back control and group tabs. The
 * back control sends Chat through onAction.
 */
@Composable
fun PhrasesPanel(
    phraseGroups: List<PhraseGroupConfig>,
    onSpeakPhrase: (String) -> Unit,
    onAction: (ImeAction) -> Unit,
) {
    // Builds one key per group from its id, or from its name when it has no id, and adds an
    // occurrence count to the end. Two unnamed-id groups called "Work" become "name:Work:0" and
    // "name:Work:1", so the pager keys stay unique.
    val phraseKeys =
        remember(phraseGroups) {
            val seen = mutableMapOf<String, Int>()
            phraseGroups.map { group ->
                val base = group.id?.let { "id:$it" } ?: "name:${group.name}"
                val count = seen.getOrDefault(base, 0)
                seen[base] = count + 1
                "$base:$count"
            }
        }
    // Remembers the last shown group key across changes of the group list.
    val selection = remember { PageSelectionMemory<String>(null) { keys -> keys.firstOrNull() } }
    val selectedPhraseKey = selection.resolve(phraseKeys)
    // key(phraseKeys) creates a new pager state whenever the key list changes, so the starting
    // page is taken again from the remembered key. If that key is gone, indexOf returns -1 and the
    // pager falls back to page 0.
    val pagerState =
        key(phraseKeys) {
            val target = phraseKeys.indexOf(selectedPhraseKey).coerceAtLeast(0)
            rememberPagerState(initialPage = target) { phraseKeys.size }
        }
    val currentPage = pagerState.currentPage
    // After each composition, this stores the key of the visible page. getOrNull skips the update
    // when there are no groups.
    SideEffect {
        phraseKeys.getOrNull(currentPage)?.let { selection.update(it) }
    }
    val scope = rememberCoroutineScope()
    val toolbarHeightDp = LocalFontScale.current.toolbarHeight
    // A single header height is used both for the header and for the tab row's height.
    val phrasesHeaderHeightDp =
        ImeMath.minimumDp(toolbarHeightDp, with(LocalDensity.current) { scaledLineHeight(24.sp, 1.25f).toDp() } + 12.dp)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxSize(),
    ) {
        PanelHeader(
            onBack = { onAction(Chat) },
            titleWidth = 40.dp,
            iconStartPadding = 8.dp,
            iconRes = R.drawable.redesign_keyboard_phrase_back,
            height = phrasesHeaderHeightDp,
        ) {
            // The tabs get the same pager state and coroutine scope as the pager, and their
            // selection follows the pager's current page.
            PhrasesPanelRow(
                phrases = phraseGroups,
                selectedIndex = currentPage,
                phraseKeys = phraseKeys,
                tabHeight = phrasesHeaderHeightDp,
                scrollScope = scope,
                pagerState = pagerState,
            ).run { invoke() }
        }

        // With no groups the pager would have zero pages, so a single placeholder page is shown
        // instead.
        if (phraseGroups.isEmpty()) {
            PhrasesPage(
                group = null,
                onSpeakPhrase = onSpeakPhrase,
                onAction = onAction,
                modifier = Modifier.weight(1f),
            )
        } else {
            // Pages are keyed by the unique group keys, so page content stays attached to its
            // group when groups are added or reordered.
            HorizontalPager(
                state = pagerState,
                key = { phraseKeys[it] },
                modifier = Modifier.weight(1f).fillMaxWidth(),
            ) { page ->
                PhrasesPage(
                    group = phraseGroups.getOrNull(page),
                    onSpeakPhrase = onSpeakPhrase,
                    onAction = onAction,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * Shows one group's phrases in a padded, scrollable column. A tap commits the phrase as a
 * PHRASE-type text event, and the side control passes it to onSpeakPhrase.
 */
@Composable
private fun PhrasesPage(
    group: PhraseGroupConfig?,
    onSpeakPhrase: (String) -> Unit,
    onAction: (ImeAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    LazyColumn(
        state = listState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier =
            modifier
                .fillMaxSize()
                .background(Color(ImeMath.currentColors().colors.surface))
                .padding(horizontal = 15.dp, vertical = 4.dp),
    ) {
        // A missing group and a group with no phrases both show the same placeholder.
        if (group == null || group.items.isEmpty()) {
            item {
                Text(
                    "暂无短语",
                    color = Color(ImeMath.currentColors().colors.textSecondary),
                    modifier = Modifier.padding(12.dp),
                )
            }
        } else if ((group.uiMode ?: PhraseUiMode.LIST) == PhraseUiMode.GRID) {
            // The whole waterfall grid is a single lazy item, so all of the group's cards are
            // composed together and scroll as one block inside the LazyColumn.
            item {
                PhrasesWaterfallGrid(
                    totalItemsCount = group.items.size,
                    loadMore = false,
                    key = { index -> group.items.getOrNull(index)?.id ?: index.toString() },
                ) { itemIndex ->
                    val item = group.items.getOrNull(itemIndex)
                    PhraseItemCard(
                        item = item,
                        containerColor = Color(ImeMath.currentColors().colors.surfaceVariant),
                        onInsert = { value -> onSpeakPhrase(value) },
                        onAction = { onAction(CommitTextEvent(it, KeyType.PHRASE)) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        } else {
            // List items use their id as the key, or their index when they have none.
            itemsIndexed(group.items, key = { index, it -> it.id ?: index }) { _, item ->
                PhraseItemCard(
                    item = item,
                    containerColor = Color(ImeMath.currentColors().colors.surfaceVariant),
                    onInsert = { value -> onSpeakPhrase(value) },
                    onAction = { action -> onAction(CommitTextEvent(action, KeyType.PHRASE)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Shows a message on the skin's background in a rounded, padded box.
 */
@Composable
internal fun DisabledPanel(
    text: String,
    skin: KeyboardSkin,
) {
    Text(
        text,
        color = skin.textColor,
        modifier =
            Modifier
                .fillMaxWidth()
                .background(skin.backgroundColor, RoundedCornerShape(8.dp))
                .padding(12.dp),
    )
}

/** A group's phrases: its items, or its plain phrases when it has none. */
private val PhraseGroupConfig.items: List<PhraseItemConfig>
    get() = phraseItems.ifEmpty { phrases.map { PhraseItemConfig(null, it) } }

/** One phrase: a tap types it (onAction); its insert control hands it to onInsert. */
@Composable
private fun PhraseItemCard(
    item: PhraseItemConfig?,
    containerColor: Color,
    onInsert: (String) -> Unit,
    onAction: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null item, or one with no text, shows nothing.
    val text = item?.text ?: return
    Row(
        modifier = modifier.clip(RoundedCornerShape(8.dp)).background(containerColor),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The phrase text takes all the width the fixed-size side control does not use, and it is
        // cut to two lines.
        Text(
            text,
            color = Color(ImeMath.currentColors().colors.textPrimary),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).keyboardPressClickable(onClick = { onAction(text) }).padding(12.dp),
        )
        // This control calls onInsert. In PhrasesPage that goes to onSpeakPhrase, not to the
        // commit path.
        Text(
            "朗读",
            color = Color(ImeMath.currentColors().colors.accent),
            modifier = Modifier.keyboardPressClickable(onClick = { onInsert(text) }).padding(12.dp),
        )
    }
}

/** Two columns of equal width; each item goes below the shorter column. */
@Composable
private fun PhrasesWaterfallGrid(
    totalItemsCount: Int,
    loadMore: Boolean,
    key: (Int) -> Any,
    content: @Composable (Int) -> Unit,
) {
    // The gap is in pixels and is used both between the columns and below each item.
    val gap = with(LocalDensity.current) { 8.dp.roundToPx() }
    Layout(
        content = { repeat(totalItemsCount) { index -> androidx.compose.runtime.key(key(index)) { content(index) } } },
        measurePolicy = MeasurePolicy { measurables, constraints ->
            val columnWidth = ((constraints.maxWidth - gap) / 2).coerceAtLeast(0)
            val heights = IntArray(2)
            val placed = measurables.map { measurable ->
                val column = if (heights[0] <= heights[1]) 0 else 1
                val placeable = measurable.measure(Constraints.fixedWidth(columnWidth))
                val y = heights[column]
                // Each column's height includes a trailing gap after its last item. With items 50,
                // 30 and 40px tall: item 0 goes left (y 0, left becomes 58), item 1 goes right (y
                // 0, right becomes 38), and item 2 goes right (y 38, right becomes 86).
                heights[column] += placeable.height + gap
                Triple(placeable, column * (columnWidth + gap), y)
            }
            // Removing one gap drops the trailing gap, so the example above is 78px tall. With no
            // items, 0 − gap is negative and is raised to 0.
            layout(constraints.maxWidth, (heights.max() - gap).coerceAtLeast(0)) {
                placed.forEach { (placeable, x, y) -> placeable.place(x, y) }
            }
        },
    )
}
