/*
 * Renders the home screen's phrase tab: a horizontal row of group names above a horizontal pager
 * with one page of phrases per group, plus loading, error and empty states. PhrasesTab picks one
 * of four states from uiState and keeps the pager page and the highlighted group name in step.
 * Tapping a name animates the pager to that page, and paging changes the highlighted name. A
 * phrase's text copies it to the clipboard, and its sound icon passes the item to onSpeakPhrase.
 * When an externally requested group name is found, the pager jumps to it and PhraseDetailDialog
 * opens for that group; a local flag in PhrasesTab controls the dialog. Every tap target goes
 * through phraseManagePressClickable, which gives a shrink-on-press animation and haptic feedback.
 */
package app.home.state

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ggdfwl.imezmsrf.R
import app.config2.PhraseGroupConfig
import app.config2.PhraseItemConfig
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.AppTextSize
import app.ui.TextStyles.lineHeightFor
import app.ui2.AnnouncementDialogs.ShowAnnouncementDialog
import app.ui2.ButtonEmphasis
import kotlinx.coroutines.launch

@Composable
fun PhraseDetailDialog(
    group: PhraseGroupConfig,
    onSpeakPhrase: (PhraseItemConfig) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // The clipboard service is looked up once per Context and kept across recompositions instead
    // of on every recomposition.
    val clipboardManager =
        remember(context) {
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
    // Falls back to the plain phrases list when phraseItems is empty, wrapping each string with a
    // null first argument. For example, empty phraseItems and phrases ["a", "b"] give two items
    // whose text is "a" and "b".
    val phraseItems = group.phraseItems.ifEmpty { group.phrases.map { PhraseItemConfig(null, it) } }

    ShowAnnouncementDialog(
        "dialog.phraseDetail", "常用语分组", "可复制或播放常用语", false
    )
    // Dismissal is entirely up to the caller's onDismiss; the dialog keeps no visibility state of
    // its own.
    app.ui2.AppDialog(onDismiss, app.ui2.DialogPosition.CENTER) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = group.name,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
            )
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Each row has two separate tap targets: the text copies the phrase, and the icon
                // box speaks it.
                items(phraseItems) { phraseItem ->
                    Row(
                        modifier =
                            Modifier.fillMaxWidth().padding(start = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            text = phraseItem.text,
                            modifier =
                                Modifier.weight(1f)
                                    .phraseManagePressClickable(label = "复制常用语") {
                                        clipboardManager.setText(phraseItem.text)
                                    }
                                    .padding(vertical = 12.dp),
                            color = Color(ImeMath.currentColors().colors.textPrimary),
                            fontSize = 20.sp,
                            lineHeight = 28.sp,
                        )
                        // Padding comes after the clickable, so the whole 48dp square is tappable.
                        // The 20dp icon, aligned to the end, sits 16dp from the right edge, which
                        // leaves 12dp on its left.
                        Box(
                            modifier =
                                Modifier.size(48.dp)
                                    .phraseManagePressClickable(label = "播放常用语") { onSpeakPhrase(phraseItem) }
                                    .padding(end = 16.dp),
                            contentAlignment = Alignment.CenterEnd,
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.phrase_design_sound),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun PhraseGroupOverview(
    phraseGroups: List<PhraseGroupConfig>,
    selectedGroup: PhraseGroupConfig?,
    onGroupSelected: (PhraseGroupConfig) -> Unit,
) {
    // With no groups, an illustration stands in for the row. PhrasesTab's empty state relies on
    // this.
    if (phraseGroups.isEmpty()) {
        app.ui2.IllustratedEmptyState(
            title = "暂无常用语分组",
            modifier = Modifier.fillMaxWidth().heightIn(min = 240.dp),
        )
    } else {
        // The row scrolls horizontally, so any number of group names fits. The padding comes after
        // the scroll, so it scrolls along with the content.
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            phraseGroups.forEach { group ->
                val isSelected = selectedGroup === group
                // Keyed on id and name, so a group keeps its requester across recompositions and
                // gets a new one when either key changes.
                val groupRequester =
                    remember(group.id, group.name) { BringIntoViewRequester() }
                // 选中的分组自动滚动到可见区域
                LaunchedEffect(isSelected, groupRequester) {
                    // The effect reruns whenever isSelected flips, but only the change to true
                    // scrolls. Losing the selection leaves the row where it is.
                    if (isSelected) {
                        groupRequester.bringIntoView()
                    }
                }
                // The requester is attached outermost so the whole padded label is brought into
                // view. The selected semantics flag is set only for the selected name. Unselected
                // names are drawn at 70% alpha.
                Text(
                    text = group.name,
                    modifier =
                        Modifier.bringIntoViewRequester(groupRequester)
                            .heightIn(min = 42.dp)
                            .semantics { if (isSelected) this.selected = true }
                            .phraseManagePressClickable { onGroupSelected(group) }
                            .padding(vertical = 8.5.dp),
                    color = Color(ImeMath.currentColors().colors.textTitle).copy(alpha = if (isSelected) 1f else 0.7f),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 25.sp,
                )
            }
        }
    }
}

@Composable
fun PhraseInlineContent(
    group: PhraseGroupConfig,
    onSpeakPhrase: (PhraseItemConfig) -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val clipboardManager =
        remember(context) {
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
    val phraseItems = group.phraseItems.ifEmpty { group.phrases.map { PhraseItemConfig(null, it) } }
    // The outer column spaces the card and the footer 12dp apart. The caller supplies scrolling
    // through modifier.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Unlike the dialog, an empty group here shows an empty-state illustration rather than
        // nothing.
        if (phraseItems.isEmpty()) {
            app.ui2.IllustratedEmptyState(
                title = "暂无可用的语录",
                modifier = Modifier.fillMaxWidth().heightIn(min = 240.dp),
            )
        } else {
            // All phrase rows share one rounded surface-colored card, with 8dp gaps between rows.
            Column(
                modifier =
                    Modifier.fillMaxWidth()
                        .background(Color(ImeMath.currentColors().colors.surface), RoundedCornerShape(12.dp))
                        .padding(vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Rows are composed eagerly with forEach. The only caller passes a verticalScroll
                // modifier, and a lazy list inside that would be measured with unbounded height.
                phraseItems.forEach { phraseItem ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            text = phraseItem.text,
                            modifier =
                                Modifier.weight(1f)
                                    .phraseManagePressClickable(label = "复制常用语") {
                                        clipboardManager.setText(phraseItem.text)
                                    }
                                    .padding(vertical = 12.dp),
                            color = Color(ImeMath.currentColors().colors.textPrimary),
                            fontSize = 20.sp,
                            lineHeight = 28.sp,
                        )
                        // The end padding is 12dp here, so in the 48dp box the 20dp icon sits 12dp
                        // from the right edge and 16dp of space remains on its left.
                        Box(
                            modifier =
                                Modifier.size(48.dp)
                                    .phraseManagePressClickable(label = "播放常用语") { onSpeakPhrase(phraseItem) }
                                    .padding(end = 12.dp),
                            contentAlignment = Alignment.CenterEnd,
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.phrase_design_sound),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                    }
                }
            }
            // The end-of-list footer appears only below a non-empty list.
            Text(
                text = "没有更多数据了",
                modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
                color = Color(ImeMath.currentColors().colors.listEndText),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
        }
    }
}

/**
 * 常用语组件统一的按压点击修饰符：按下时缩放到 0.97 并带回弹动画，
 * 点击时附带触觉反馈后执行 [onClick]。
 */
@Composable
fun Modifier.phraseManagePressClickable(
    emphasis: ButtonEmphasis = ButtonEmphasis.LIGHT,
    label: String? = null,
    onClick: () -> Unit,
): Modifier {
    // Each modified element remembers its own interaction source, so pressing one item never
    // animates another.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // The scale moves to 0.97 while pressed and back to 1 on release, each over an 80ms tween.
    val scale by animateFloatAsState(if (pressed) 0.97f else 1f, tween(80), label = "phrasePressScale")
    // The scale is applied before the clickable, so the whole element, including any padding
    // chained after this call, shrinks. indication is null, so the scale is the only press
    // feedback besides haptics.
    return this
        .scale(scale)
        .clickable(
            interactionSource = source,
            indication = null,
            onClickLabel = label,
            onClick = rememberInteractionHapticClick(emphasis, onClick = onClick),
        )
}

@Composable
fun PhraseRetryButton(
    label: String,
    onClick: () -> Unit,
) {
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = 48.dp)
                .background(Color(ImeMath.currentColors().colors.actionBackground), RoundedCornerShape(20.dp))
                .semantics { role = Role.Button }
                .phraseManagePressClickable(label = "重新加载常用语", onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = Color(ImeMath.currentColors().colors.actionForeground),
            fontSize = AppTextSize.Body,
            lineHeight = lineHeightFor(AppTextSize.Body),
        )
    }
}

/**
 * 常用语标签页：分组名称横向列表，每个分组一页，水平分页显示常用语。
 */
@Composable
fun PhrasesTab(
    uiState: HomeUiState,
    onSpeakPhrase: (PhraseItemConfig) -> Unit,
    onRetry: () -> Unit,
    initialPhraseGroupName: String?,
    onInitialGroupHandled: () -> Unit,
) {
    val phraseGroups = uiState.phraseGroups
    // pageCount is a lambda, so the pager reads the current list size whenever the groups change.
    val pagerState = rememberPagerState(pageCount = { phraseGroups.size })
    val coroutineScope = rememberCoroutineScope()
    // Looks the group up with equals via indexOf and animates the pager there; the highlighted
    // name then follows from currentPage. A group not in the list (index -1) is ignored.
    val selectGroup: (PhraseGroupConfig) -> Unit =
        remember(phraseGroups, coroutineScope, pagerState) {
            { group ->
                val index = phraseGroups.indexOf(group)
                if (index >= 0) {
                    coroutineScope.launch { pagerState.animateScrollToPage(index) }
                }
            }
        }
    // When true, and a page is selected, PhraseDetailDialog is shown. Only a successful
    // initial-name match sets it.
    var hasCompletedInitialSelection by remember { mutableStateOf(false) }

    // 跳转到外部指定的初始分组
    LaunchedEffect(initialPhraseGroupName, phraseGroups, uiState.phraseLoadStatus) {
        // Runs again whenever the requested name, the group list or the load status changes. It
        // does nothing until a name is given and groups exist.
        if (initialPhraseGroupName != null && phraseGroups.isNotEmpty()) {
            // Matches by name and takes the first group with that name.
            val index = phraseGroups.indexOfFirst { it.name == initialPhraseGroupName }
            if (index >= 0) {
                // Jumps without animation, so the dialog opens on the requested group rather than
                // partway through a scroll.
                pagerState.scrollToPage(index)
                hasCompletedInitialSelection = true
            }
            // Called even when no group matches, so the caller can clear the request whether or
            // not a dialog opens.
            onInitialGroupHandled()
        }
    }

    // getOrNull gives null when the list is empty or has shrunk below the current page index,
    // rather than throwing.
    val selectedGroup = phraseGroups.getOrNull(pagerState.currentPage)

    // Closes the detail dialog once no group is selected, so it cannot reopen by itself when
    // groups return.
    LaunchedEffect(selectedGroup) {
        if (selectedGroup == null) {
            hasCompletedInitialSelection = false
        }
    }

    // 根据分组是否为空及加载状态决定显示的内容
    val phraseLoadState =
        when {
            // Existing groups take precedence over the status. A reload that reports Loading or
            // Error while groups are present still shows the content.
            phraseGroups.isNotEmpty() -> AnnouncementObserver.Content
            uiState.phraseLoadStatus == FidelitySwitchUpdater.Loading ->
                AnnouncementObserver.Loading
            uiState.phraseLoadStatus == FidelitySwitchUpdater.Error ->
                AnnouncementObserver.Error
            else -> AnnouncementObserver.Empty
        }

    when (phraseLoadState) {
        AnnouncementObserver.Loading ->
            Column(
                modifier =
                    Modifier.fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                verticalArrangement =
                    Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator()
                Text(
                    "常用语加载中…",
                    fontSize = AppTextSize.Body,
                    lineHeight = lineHeightFor(AppTextSize.Body),
                )
            }

        // A null phraseError is shown as an empty message.
        AnnouncementObserver.Error ->
            app.ui2.NetworkErrorContent(
                title = "常用语加载失败",
                message = uiState.phraseError ?: "",
                onRefresh = onRetry,
            )

        // Here phraseGroups is empty, so PhraseGroupOverview draws its own empty illustration
        // above the refresh button.
        AnnouncementObserver.Empty ->
            Column(
                modifier =
                    Modifier.fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 15.dp),
                verticalArrangement =
                    Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start,
            ) {
                PhraseGroupOverview(
                    phraseGroups = phraseGroups,
                    selectedGroup = selectedGroup,
                    onGroupSelected = { selectGroup(it) },
                )
                PhraseRetryButton("刷新", onRetry)
            }

        // Pager keys combine the index and the name, so duplicate group names still give distinct
        // keys. Each page remembers its own vertical scroll state.
        AnnouncementObserver.Content ->
            Column(modifier = Modifier.fillMaxSize()) {
                PhraseGroupOverview(
                    phraseGroups = phraseGroups,
                    selectedGroup = selectedGroup,
                    onGroupSelected = { selectGroup(it) },
                )
                // 每个分组一页，左右滑动切换
                HorizontalPager(
                    state = pagerState,
                    modifier =
                        Modifier.weight(1f)
                            .fillMaxWidth(),
                    key = { index -> "$index:${phraseGroups[index].name}" },
                ) { index ->
                    PhraseInlineContent(
                        group = phraseGroups[index],
                        onSpeakPhrase = onSpeakPhrase,
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    )
                }
            }
    }

    // The dialog shows whichever group is currently selected, so changing pages while it is open
    // changes its content. Dismissing it clears the flag, and only a new initial-name match sets
    // it again.
    if (hasCompletedInitialSelection && selectedGroup != null) {
        PhraseDetailDialog(
            group = selectedGroup,
            onSpeakPhrase = onSpeakPhrase,
            onDismiss = { hasCompletedInitialSelection = false },
        )
    }
}
