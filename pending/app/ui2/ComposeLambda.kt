/*
 * Draws one of five Compose screens from a single holder class whose integer kind selects the
 * branch in invoke. The constructors pack each screen's inputs into the same five untyped slots
 * and the action function, and invoke casts those slots back to the types its branch expects. The
 * branches cover a placed guide bubble over a target rectangle, a width-packed grid of text items,
 * a full-screen login route, a profile card that switches on its load state, and a selection
 * sheet. Each branch builds its modifiers and callbacks with remember, keyed on the slot values it
 * reads, so they are rebuilt only when those inputs change.
 */
package app.ui2

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.coroutines.scope.TaskScope
import app.home.state.ActionRunner
import app.ime.util.ImeMath
import app.keyboard.ui.LoginDialogContent
import app.keyboard.ui.ScreenLambda
import app.login.LoginOptions
import app.settings.backup.SettingsTransform
import app.theme.AppColors
import app.ui.KeyboardSkin
import com.valmetia.newime.feature.mine.MinePageViewModel
import feature.mine.ui.ErrorInfo
import feature.mine.ui.Failure
import feature.mine.ui.IdleState
import feature.mine.ui.LoadingState
import feature.mine.ui.MineLoadCoroutine
import feature.mine.ui.MinePageUiState
import feature.mine.ui.NicknameEditContent
import feature.mine.ui.PersonalProfileAction
import feature.mine.ui.PersonalProfileContent

/**
 * Composable content shared by several screens; [kind] selects which one is drawn.
 */
class ComposeLambda private constructor(
    val kind: Int,
    val primary: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val callback: Any?,
    val action: Function<*>?
) {
    /**
     * Builds kind 3, the profile card. The fifth slot is the refresh handler, and the others are
     * passed to the nickname editor.
     */
    constructor(
        primary: Failure,
        callback: Function0<*>,
        action: Function0<*>,
        third: Function1<*, *>,
        fourth: Function0<*>,
        fifth: Function0<*>
    ) : this(3, primary, third, fourth, fifth, callback, action)

    /**
     * Builds kind 2, the login route. The primary slot must hold a State of MinePageUiState,
     * because invoke reads login.requestId and actionMessage from it.
     */
    constructor(
        primary: State<*>,
        third: MinePageViewModel,
        callback: Function0<*>,
        fourth: Function1<*, *>,
        action: Function2<*, *, *>,
        fifth: LoginOptions
    ) : this(2, primary, third, fourth, fifth, callback, action)

    /**
     * Builds kind 0, the guide overlay. It takes two separate interaction sources, one for the
     * full-screen mask and one for the target area.
     */
    constructor(
        primary: Density,
        third: Rect,
        fourth: MutableInteractionSource,
        callback: Function0<*>,
        action: Function0<*>,
        fifth: MutableInteractionSource
    ) : this(0, primary, third, fourth, fifth, callback, action)

    /**
     * Kinds 1 and 4 are reachable only through this constructor, and it accepts any kind. The
     * action must be a Function1, as both of those branches cast it that way.
     */
    constructor(
        primary: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        callback: Any?,
        action: Function1<*, *>?,
        kind: Int
    ) : this(kind, primary, third, fourth, fifth, callback, action)

    /**
     * The receiver's type depends on kind. Kinds 0 and 1 expect a BoxWithConstraintsScope, kind 2
     * expects the dismiss function, and the other kinds ignore it. If a kind is paired with slot
     * values of other types, the casts fail with ClassCastException during composition.
     */
    @Composable
    operator fun invoke(receiver: Any?) {
        // Any kind other than 0 to 3 falls through to the else branch.
        when (kind) {
            0 -> {
                // Voice reading guide: dimmed mask, a bubble next to the target rect and a click target over it.
                val dWCL = receiver as BoxWithConstraintsScope
                val dwcl = primary as Density
                // The bubble is at most GuideMaxWidth wide and leaves 16 dp of the available width
                // free, through ImeMath.coerceMin.
                val maxWidth = ImeMath.coerceMin(GuideMaxWidth, dWCL.maxWidth - 16.dp)
                val widthPx = with(dwcl) { maxWidth.toPx() }
                // The height starts at 0 and is handed to the onSizeChanged callback below. Until
                // a size is recorded, placement treats the bubble as zero height.
                val bubbleHeightPx = remember { mutableIntStateOf(0) }
                val spacePx = with(dwcl) { DividerWidth.toPx() }
                val maxWidthPx = dWCL.constraints.maxWidth.toFloat()
                val rect = third as Rect
                // This is the rightmost start that keeps the bubble on screen, clamped to 0 when
                // the bubble is wider than the box. For example, with a 1080 px box and a 900 px
                // bubble, the limit is 180. A rect.left of 400 minus a 16 px space gives 384,
                // which is then clamped to 180.
                var maxStartPx = maxWidthPx - widthPx
                if (maxStartPx < 0f) maxStartPx = 0f
                val startPx = (rect.left - spacePx).coerceIn(0f, maxStartPx)
                val bubbleLp = bubbleHeightPx.intValue.toFloat()
                val dividerPx = with(dwcl) { GuideSpacing.toPx() }
                val maxHeightPx = dWCL.constraints.maxHeight.toFloat()
                // For example, take a 2000 px box, a 24 px gap and a 300 px bubble. A target with
                // bottom 1800 gives topPx 1824, and 1824 + 300 exceeds 2000. A target whose top is
                // 1700 therefore moves the bubble to 1700 - 24 - 300 = 1376.
                var topPx = rect.bottom + dividerPx
                // Place the bubble above the target when it does not fit below.
                if (!(topPx + bubbleLp <= maxHeightPx)) topPx = rect.top - dividerPx - bubbleLp
                val maxTopPx = maxHeightPx - bubbleLp
                // After the flip, the top is still clamped so that the bubble's recorded height
                // fits inside the box. A bubble taller than the box is pinned to 0.
                val topPxLp = topPx.coerceIn(0f, if (maxTopPx < 0f) 0f else maxTopPx)
                val mask = Modifier.fillMaxSize().graphicsLayer(remember { SettingsTransform(28) })
                val interSource = fourth as MutableInteractionSource
                // Tapping anywhere on the full-size mask calls callback. Tapping the bubble's
                // close or the target area calls action instead.
                val action =
                    mask.clickable(
                        interactionSource = interSource,
                        indication = null,
                        onClickLabel = "\u5173\u95ed\u8bed\u97f3\u70b9\u8bfb\u5f15\u5bfc", onClick = callback as () -> Unit
                    )
                // The canvas is drawn with the mask modifier, so the draw lambda covers the whole
                // box. It is rebuilt only when the target rect changes.
                Canvas(modifier = action, onDraw = remember(rect) { HandwritingPauseProvider(rect, 0) })
                // The bubble's offset lambda is keyed on the clamped start and top. It moves when
                // the target moves or when the measured height changes the flip decision.
                val layoutModifier =
                    Modifier.width(maxWidth)
                        .onSizeChanged(remember { BackupFormatException(bubbleHeightPx, 3) })
                        .offset(remember(startPx, topPxLp) { OffsetLambda(startPx, topPxLp) })
                val onClose = this.action as () -> Unit
                VoiceReadingGuideBubble(onClose, layoutModifier)
                // The target-area box is offset by a rect-keyed lambda and sized to the rect's
                // width and height, converted from pixels to dp.
                val scrimModifier = Modifier
                    .offset(remember(rect) { HandwritingPauseProvider(rect, 1) })
                    .size(with(dwcl) { (rect.right - rect.left).toDp() }, with(dwcl) { (rect.bottom - rect.top).toDp() })
                val scrimStyle =
                    scrimModifier
                        .semantics(false, remember { SettingsTransform(27) })
                val finalModifier = scrimStyle
                val finalInteraction = fifth as MutableInteractionSource
                // This box is added after the mask and the bubble, so it is placed above them.
                // Taps on the target area reach onClose with the Button role.
                val straightLayout = finalModifier.clickable(
                    interactionSource = finalInteraction, indication = null, onClickLabel = null, role = Role.Button,
                    onClick = onClose
                )
                Box(modifier = straightLayout)
            }
            1 -> {
                // Clipboard items laid out in rows that fit the available width.
                val m = receiver as BoxWithConstraintsScope
                val density = primary as Density
                val constraintMax = m.maxWidth
                // The width is kept at 1 px or more, so the later clamps and the row limit always
                // have a positive upper bound.
                val maxWidthPx = with(density) { constraintMax.roundToPx() }.coerceAtLeast(1)
                // The 48 dp minimum cell is capped at the row width, so coerceIn below never gets
                // a lower bound above its upper bound.
                val minGridWidthPx = with(density) { 48.dp.roundToPx() }.coerceAtMost(maxWidthPx)
                val spacing = with(density) { 8.dp.roundToPx() }
                // Widths are measured once per change to the texts, row width, minimum, style or
                // measurer.
                val cachedWidths =
                    remember(
                        third,
                        maxWidthPx,
                        minGridWidthPx,
                        fourth,
                        fifth
                    ) {
                        (third as List<String>).map m@{ s ->
                            if (s.length > 128) return@m maxWidthPx
                            // Texts longer than 128 characters skip measuring and take the full
                            // row width. Other texts are measured on one line with newlines shown
                            // as the two characters backslash and n.
                            val measurement =
                                (fifth as TextMeasurer).measure(
                                    text = s.replace("\n", "\\n"),
                                    style = fourth as TextStyle,
                                    maxLines = 1,
                                    constraints = Constraints(maxWidth = maxWidthPx)
                                )
                            // The measured width is clamped to the range from minGridWidthPx to
                            // maxWidthPx.
                            measurement.size.width.coerceIn(minGridWidthPx, maxWidthPx)
                        }
                    }
                // Rows hold item indices, not texts, so ScreenLambda can look up both the text and
                // its cached width. An empty list gives no rows.
                val lines =
                    remember(cachedWidths, maxWidthPx, spacing) {
                        if (cachedWidths.isEmpty()) return@remember emptyList<List<Int>>()
                        val limit = maxWidthPx.coerceAtLeast(1)
                        // Greedily packs item indices into rows no wider than the limit.
                        val groupedGroups = mutableListOf<List<Int>>()
                        var currentGroup = mutableListOf<Int>()
                        var currentWidth = 0
                        // For example, with a 1000 px limit, 20 px spacing and widths 600, 300 and
                        // 500, the first row takes 600 and 600 + 20 + 300 = 920. The third item
                        // would make 1440, so the rows are [0, 1] and [2].
                        cachedWidths.forEachIndexed { index, width ->
                            val itemWidth = width.coerceIn(1, limit)
                            // The spacing applies only between items, never before the first item
                            // in a row.
                            val spaceNeeded = if (currentGroup.isEmpty()) 0 else spacing.coerceAtLeast(0)
                            // The sum is done in Long so a large width cannot wrap around. A row
                            // is closed only when it already has an item, so an item as wide as
                            // the limit still gets a row of its own.
                            if (currentGroup.isNotEmpty() && currentWidth.toLong() + spaceNeeded + itemWidth > limit) {
                                groupedGroups.add(currentGroup)
                                currentGroup = mutableListOf<Int>()
                                currentWidth = 0
                            }
                            // The spacing is added after any row break, so a new row's width
                            // starts at just its first item.
                            if (currentGroup.isNotEmpty()) {
                                currentWidth += spacing.coerceAtLeast(0)
                            }
                            currentGroup.add(index)
                            currentWidth += itemWidth
                        }
                        // The last row is open when the loop ends and has to be flushed here.
                        if (currentGroup.isNotEmpty()) {
                            groupedGroups.add(currentGroup)
                        }
                        groupedGroups
                    }
                // The item content is rebuilt whenever the rows, texts, skin, density, click
                // handler or widths change.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = remember(lines, third, callback, density, action, cachedWidths) {
                        ScreenLambda(
                            lines,
                            third as List<String>,
                            callback as KeyboardSkin,
                            density,
                            action as Function1<*, *>,
                            cachedWidths,
                            1
                        )
                    }
                )
            }
            2 -> {
                // Full-screen login route.
                val dismissAfterExit = receiver as Function1<*, *>
                // The back handler is remembered with both the dismiss function and callback, and
                // the same handler is also given to LoginDialogContent.
                val onBack = remember(dismissAfterExit, callback) {
                    ActionRunner(dismissAfterExit, callback as Function0<*>, 8)
                }
                BackHandler(onBack = onBack)
                val last = primary as State<MinePageUiState>
                // The load coroutine is keyed on this login request id, so it is cancelled and
                // restarted each time the id changes.
                val useLegacyDrawer = last.value.login.requestId
                val state = third as MinePageViewModel
                val viewModel = fourth as Function1<*, *>
                // The coroutine block itself is remembered separately, keyed on the dismiss
                // function, state holder, view model and the Function1 from the fourth slot.
                LaunchedEffect(
                    useLegacyDrawer,
                    remember(dismissAfterExit, last, state, viewModel) {
                        MineLoadCoroutine(state, dismissAfterExit, last, viewModel, null)
                    }
                )
                val actionMessage = last.value.actionMessage
                // Dismissing the message calls the view model's consumeActionMessage. The bound
                // reference is remembered per view model.
                AppDialog.MessageHost(
                    message = actionMessage,
                    onDismiss = remember(state) { state::consumeActionMessage }
                )
                val options = fifth as LoginOptions
                val onAction = action as Function2<*, *, *>
                // The surface fills the screen inside the system bars and uses the current
                // palette's background color.
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                    color = ImeMath.currentColors().background,
                    content = { LoginDialogContent(last, state, onBack, dismissAfterExit, onAction, options) }
                )
            }
            3 -> {
                // Profile section card.
                val colorScheme = MaterialTheme
                val profilePadding = colorScheme.typography
                val testNumber = primary as Failure
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "\u7528\u6237\u8d44\u6599", modifier = Modifier.weight(1f), style = profilePadding.titleMedium
                    )
                    // The refresh action is shown only after an error, or when the nickname
                    // content has canEdit set to false.
                    val isFailureLabelHidden =
                        testNumber is ErrorInfo || testNumber is NicknameEditContent && !testNumber.canEdit
                    if (isFailureLabelHidden) {
                        PersonalProfileAction(
                            label = "\u5237\u65b0",
                            onClick = fifth as () -> Unit
                        )
                    }
                }
                // Idle shows a fixed info row, loading shows a 24 dp spinner, an error shows its
                // message in the theme's error color, and editable content goes to
                // PersonalProfileContent.
                when (testNumber) {
                    IdleState -> {
                        ComposableText.InfoRow("\u6635\u79f0", "\u767b\u5f55\u6b63\u5f0f\u8d26\u53f7\u540e\u53ef\u8bbe\u7f6e")
                    }
                    is LoadingState -> {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            val modifier = Modifier.size(24.dp)
                            val strokeWidth = 2.dp
                            CircularProgressIndicator(modifier = modifier, strokeWidth = strokeWidth)
                        }
                    }
                    is ErrorInfo -> {
                        val errorMessage = testNumber.message
                        val errorColor = colorScheme.colorScheme.error
                        Text(text = errorMessage, color = errorColor, style = profilePadding.bodyMedium)
                    }
                    is NicknameEditContent -> {
                        // The slot mapping follows the kind-3 constructor. Callback goes to
                        // onNickMadame, action to onEditClick, the third slot to onNicknameValue
                        // and the fourth to onSave.
                        PersonalProfileContent(
                            content = testNumber,
                            onNickMadame = callback as () -> Unit,
                            onEditClick = action as () -> Unit,
                            onNicknameValue = third as Function1<Any?, Unit>,
                            onSave = fourth as () -> Unit
                        )
                    }
                }
            }
            else -> {
                // Voice language selection sheet.
                val column = Arrangement.spacedBy(10.dp)
                val mod3 = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 24.dp)
                Column(
                    modifier = mod3,
                    verticalArrangement = column,
                    horizontalAlignment = Alignment.Start
                ) {
                    val headerArrangement = Arrangement.spacedBy(4.dp)
                    Column(
                        verticalArrangement = headerArrangement,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val text = ImeMath.currentColors().textPrimary
                        Text(
                            text = "\u9009\u62e9\u65b9\u8a00",
                            color = text,
                            fontSize = 26.sp,
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 36.sp
                        )
                        Text(
                            text = "\u9009\u62e9\u60a8\u504f\u597d\u7684\u65b9\u8a00\uff0c\u4fbf\u4e8e\u66f4\u51c6\u786e\u7684\u8bc6\u522b\u8bed\u97f3",
                            color = Color((ImeMath.currentColors().palette as AppColors).textSecondary).copy(alpha = 0.7f),
                            fontSize = 20.sp,
                            lineHeight = 28.sp
                        )
                    }
                    val composerFill = Modifier.fillMaxWidth().selectableGroup()
                    val arr5 = Arrangement.spacedBy(4.dp)
                    // This branch expects the item list, the current value string, the task scope,
                    // the sheet state, the dismiss function and the selection function, in that
                    // order.
                    val list = primary as List<Any?>
                    var composerGroup = third as String
                    val scope = fourth as TaskScope
                    val sheetState = fifth as SheetState
                    val onDismiss = callback as Function0<*>
                    val onSelect = action as Function1<*, *>
                    // The list content is rebuilt only when one of these six inputs changes, and
                    // ScreenLambda receives them in the same order.
                    LazyColumn(
                        modifier = composerFill,
                        verticalArrangement = arr5,
                        content = remember(list, composerGroup, scope, sheetState, onDismiss, onSelect) {
                            ScreenLambda(list, composerGroup, scope, sheetState, onDismiss, onSelect, 2)
                        }
                    )
                }
            }
        }
    }
}
