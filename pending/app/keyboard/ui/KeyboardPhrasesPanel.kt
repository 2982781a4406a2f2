// The rest of the first commit's KeyboardTextPanels.kt (prefix symbols, phrases panel, key button, choice chip,
// disabled panel): it waits for ImeAction's members, the phrase cards and grid, PageSelectionMemory and SkinAssetKind.
package app.keyboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import app.skin.SkinAssetKind
import app.ui.KeyboardSkin
import app.ui.scaledLineHeight
import app.ui2.ButtonEmphasis
import app.ui2.appCopy
import app.ui2.illustratedEmptyState
import com.ggdfwl.imezmsrf.R
import kotlin.math.roundToInt

/**
 * These are the built-in prefix symbol groups, used by findPrefixSymbols when none are configured.
 * Groups are looked up by name.
 */
internal val symbolGroups = listOf(
    KeyboardPrefixSymbolGroup(
        name = "拼音侧边",
        items = listOf("，", "。", "？", "！", "……", "：", "；", ".").map(::KeyboardPrefixSymbolItem),
    ),
    KeyboardPrefixSymbolGroup(
        name = "数字侧边",
        items = listOf("%", "/", "-", "+", "*", "#", "@").map(::KeyboardPrefixSymbolItem),
    ),
)

internal fun findPrefixSymbols(
    name: String?,
    prefixSymbolGroups: List<KeyboardPrefixSymbolGroup>,
    isEditing: Boolean,
): List<KeyboardPrefixSymbolItem> {
    // Prefix symbols are offered only while editing.
    if (!isEditing) return emptyList()
    // With no configured groups, the built-in symbolGroups are used. A name that matches no group
    // gives an empty list.
    val groups = prefixSymbolGroups.takeIf { it.isNotEmpty() } ?: symbolGroups
    return groups.firstOrNull { it.name == name }?.items.orEmpty()
}

@Composable
fun PhrasesPanel(
    phraseGroups: List<PhraseGroupConfig>,
    onSpeakPhrase: (String) -> Unit,
    onAction: (ImeAction) -> Unit,
) {
    // Each group gets a key that is unique in the list, because the pager uses these keys to tell
    // pages apart. The id is preferred, the name is the fallback, and repeats get a counter, so
    // two groups named "常用" without an id become "name:常用:0" and "name:常用:1".
    val phraseKeys =
        remember(phraseGroups) {
            val seen = mutableMapOf<String, Int>()
            phraseGroups.map { group ->
                val base = group.phraseId?.let { "id:$it" } ?: "name:${group.name}"
                val count = seen.getOrDefault(base, 0)
                seen[base] = count + 1
                "$base:$count"
            }
        }
    // Remembers the last shown group key across changes of the group list.
    val selection = remember { PageSelectionMemory<String>(null) { keys -> keys.firstOrNull() } }
    val selectedPhraseKey = selection.resolve(phraseKeys)
    val pagerState =
        key(phraseKeys) {
            val target = phraseKeys.indexOf(selectedPhraseKey).coerceAtLeast(0)
            rememberPagerState(initialPage = target) { phraseKeys.size }
        }
    val currentPage = pagerState.currentPage
    // This runs after every composition that is applied, so the remembered key follows swipes and
    // tab taps rather than only the initial page.
    SideEffect {
        phraseKeys.getOrNull(currentPage)?.let { selection.update(it) }
    }
    val scope = rememberCoroutineScope()
    val toolbarHeightDp = LocalFontScale.current.toolbarHeight
    val phrasesHeaderHeightDp =
        ImeMath.minimumDp(toolbarHeightDp, with(LocalDensity.current) { scaledLineHeight(24.sp, 1.25f).toDp() } + 12.dp)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxSize(),
    ) {
        panelHeader(
            onBack = { onAction(ImeAction.SetMainKeysVisible(true)) },
            titleWidth = 40.dp,
            spacerWidth = 8.dp,
            backIcon = R.drawable.redesign_keyboard_phrase_back,
            headerHeight = phrasesHeaderHeightDp,
        ) {
            PhrasesPanelRow(
                phraseGroups = phraseGroups,
                currentPage = currentPage,
                phraseKeys = phraseKeys,
                headerHeight = phrasesHeaderHeightDp,
                scope = scope,
                pagerState = pagerState,
            )
        }

        // With no groups there is no pager, and one page with a null group shows the placeholder.
        if (phraseGroups.isEmpty()) {
            PhrasesPage(
                group = null,
                onSpeakPhrase = onSpeakPhrase,
                onAction = onAction,
                modifier = Modifier.weight(1f),
            )
        } else {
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
                .background(ImeMath.currentColors().background)
                .padding(horizontal = 15.dp, vertical = 4.dp),
    ) {
        // A missing group and a group with no items show the same placeholder.
        if (group == null || group.items.isEmpty()) {
            item {
                Text(
                    "暂无短语",
                    color = ImeMath.currentColors().textSecondary,
                    modifier = Modifier.padding(12.dp),
                )
            }
        } else if ((group.uiMode ?: PhraseUiMode.LIST) == PhraseUiMode.GRID) {
            item {
                // The whole grid sits in a single LazyColumn item and scrolls with the column.
                PhrasesWaterfallGrid(
                    totalItemsCount = group.items.size,
                    loadMore = false,
                    key = { index -> group.items.getOrNull(index)?.id ?: index.toString() },
                ) { itemIndex ->
                    val item = group.items.getOrNull(itemIndex)
                    PhraseItemCard(
                        item = item,
                        containerColor = ImeMath.currentColors().settingsSurface,
                        onInsert = { value -> onSpeakPhrase(value) },
                        onAction = { onAction(ImeAction.InputText(it)) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        } else {
            // Item ids must be unique within a group, because LazyColumn throws on duplicate keys.
            items(group.items, key = { it.id }) { item ->
                PhraseItemCard(
                    item = item,
                    containerColor = ImeMath.currentColors().settingsSurface,
                    onInsert = { value -> onSpeakPhrase(value) },
                    onAction = { action -> onAction(ImeAction.InputText(action)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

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

@Composable
internal fun KeyButton(
    label: String,
    modifier: Modifier = Modifier,
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    enabled: Boolean = true,
    assetKind: SkinAssetKind = SkinAssetKind.BASE,
    onClick: () -> Unit,
) {
    // With no skin or no matching asset, every visual below falls back to the KeyboardSkin and
    // KeyVisuals values.
    val asset = visuals.skin?.findAsset(assetKind = assetKind)
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val labelColor =
        (asset?.textColor?.let { parseColor(it) } ?: skin.keyTextColor).let { if (enabled) it else it.copy(alpha = 0.35f) }
    val density = LocalDensity.current
    val fontSize = baseTextSize(keepActionNormal = false, fontSizeScale = visuals.fontSizePercent, density = density)
    val buttonTextStyle =
        MaterialTheme.typography.titleMedium.copy(
            fontSize = fontSize,
            fontWeight = FontWeight(visuals.fontWeight.coerceIn(100, 900)),
            fontStyle = if (visuals.italic) FontStyle.Italic else FontStyle.Normal,
            fontFamily = visuals.fontFamily,
            letterSpacing = visuals.letterSpacingSp.sp,
            lineHeight = scaledLineHeight(fontSize, 1.2f),
        )
    // An asset background uses its own opacity. Otherwise keys without a border get a faint 18%
    // alpha background.
    val keyBackgroundColor =
        asset?.backgroundColor?.let { parseColor(it).copy(alpha = asset.backgroundOpacity) }
            ?: if (visuals.borderEnabled) skin.keyBackgroundColor else skin.keyBackgroundColor.copy(alpha = 0.18f)
    SkinKeySurface(
        modifier =
            modifier.keyboardPressClickable(
                interactionSource = interactionSource,
                onClick = onClick,
                enabled = enabled,
            ),
        shape = RoundedCornerShape((asset?.radiusDp ?: visuals.radiusDp).dp),
        backgroundColor = keyBackgroundColor,
        border =
            asset?.let { keyAsset ->
                keyAsset.borderWidthDp
                    .takeIf { it > 0f }
                    ?.let { BorderStroke(it.dp, parseColor(keyAsset.borderColor)) }
            },
        shadowElevation = (asset?.shadowElevationDp ?: 0f).dp,
        skin = asset,
        null,
        null,
        null,
        pressed = pressed,
        description = label,
        foregroundScale = 26f,
        foreground = {
            KeyButtonContent(
                visuals = visuals,
                isActionKey = false,
                actionDisplay = null,
                actionLabel = null,
                action = label,
                label = label,
                labelColor = labelColor,
                textStyle = buttonTextStyle,
            )
        },
    )
}

@Composable
internal fun KeyboardChoiceChip(
    selected: Boolean,
    enabled: Boolean = true,
    emphasis: ButtonEmphasis? = null,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val colors = ImeMath.currentColors()
    Row(
        modifier =
            Modifier
                .alpha(1f)
                .clip(RoundedCornerShape(16.dp))
                .background(
                    if (selected) Color(colors.palette.accent).copy(alpha = 0.14f) else Color.White,
                ).border(
                    androidx.compose.foundation.BorderStroke(
                        1.dp,
                        if (selected) Color(colors.palette.accent) else Color(colors.palette.divider),
                    ),
                    RoundedCornerShape(16.dp),
                ).keyboardPressClickable(emphasis = emphasis, onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
    }
}
