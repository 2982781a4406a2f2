/*
 * Compose UI for a keyboard key that offers a row of alternative characters on long press.
 * LongPressSelectionKey records its own size, horizontal position and parent row width after
 * layout, then works out where the candidate bubble fits inside the row. It passes pointer
 * handling to detectLongPressSelection, whose onStateChanged callback updates popupState. While
 * that state is a SelectingState, the key draws LongPressSelectionPopup, a single shape joining
 * the candidate strip to the key outline. buildSelectionCandidates turns a letter key with a
 * non-blank hint into the three-option spec these composables consume.
 */
package app.keyboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.ui.AppTextSize
import app.ui.KeyboardSkin
import app.ui.TextStyles
import app.ui.appLineHeight
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

/** 长按候选项的默认宽度。 */
private val itemSize: Dp = 44.dp

/** 长按候选项的最小高度。 */
private val maxPopupSize: Dp = 48.dp

/**
 * 带长按候选的按键：按下、滑动或选择时高亮，进入 [SelectingState] 后在按键上方显示候选气泡。
 */
@Composable
fun LongPressSelectionKey(
  options: LongPressSelectionSpec,
  pointer: PointerCoordinator,
  accessibilityLabel: String,
  touchTime: Long,
  longPressTimeout: Long,
  skin: KeyboardSkin,
  modifier: Modifier,
  onClick: () -> Unit,
  onSelected: (Int) -> Unit,
  content: @Composable (Modifier, Boolean) -> Unit,
) {
  val defaultIndex = options.defaultIndex
  val swipeUpIndex = options.swipeUpIndex
  val optionList = options.options
  val selectByPopupPosition = options.selectByPopupPosition
  // 手势状态，选项变化时重置
  var popupState by remember(options) { mutableStateOf<PressState>(DragDone) }
  // 按键尺寸、按键在父布局中的横向位置、父布局宽度，由 onGloballyPositioned 写入
  var keyPosition by remember { mutableStateOf(IntSize.Zero) }
  var popupOffsetPx by remember { mutableIntStateOf(0) }
  var popupWidthPx by remember { mutableIntStateOf(0) }
  // Starts from the default item width in pixels; the layout values it depends on are zero until
  // the first onGloballyPositioned pass has run.
  var popupWidth = with(LocalDensity.current) { itemSize.toPx() }
  // When the finger's position over the popup chooses the option, a single option spans the whole
  // key; otherwise each item is capped at half the key width.
  if (selectByPopupPosition) {
    popupWidth =
      if (optionList.size == 1) keyPosition.width.toFloat()
      else min(popupWidth, keyPosition.width / 2f)
  }
  val keyOffset = popupOffsetPx
  val keyWidth = keyPosition.width
  val rowWidth = popupWidthPx
  val rawWidth = optionList.size * popupWidth
  // 气泡总宽度不超过整行宽度
  val itemWidthPx = rawWidth.roundToInt().takeIf { it <= rowWidth } ?: rowWidth
  // Per-item width after the total may have been cut to the row width; before the first layout
  // rowWidth is 0, so every width here is 0.
  val itemWidth = itemWidthPx.toFloat() / optionList.size
  // Key centre in row coordinates, since keyOffset is the key's x inside its parent.
  val keyCenter = keyWidth / 2f + keyOffset
  val rightLimit = rowWidth - itemWidthPx
  val popupLeft = (keyCenter - itemWidthPx / 2f).roundToInt()
  // 居中放不下时，让边缘的候选项对准按键中心，再限制在行内
  val clamped =
    when {
      // Example with rowWidth 1000, key at x 0, width 100 and three 44px items: popupLeft is 50 -
      // 66 = -16, so this branch gives 50 - 22 = 28, centring the first item on the key, and the
      // clamp keeps 28.
      popupLeft < 0 -> (keyCenter - itemWidth / 2f).roundToInt()
      // Mirror case at the right edge: the last item is centred on the key, i.e. left = keyCenter
      // - total + itemWidth / 2.
      popupLeft > rightLimit -> (itemWidth / 2f + (keyCenter - itemWidthPx)).roundToInt()
      else -> popupLeft
    }.coerceIn(0, rightLimit)
  // True whenever an edge branch or the final clamp moved the bubble away from the centred
  // position.
  val shifted = clamped != popupLeft
  // Converts the row-relative left edge to one relative to the key, which is the frame the popup
  // offset and shape use.
  val placement = LongPressPopupLayout(clamped - keyOffset, itemWidthPx, shifted)
  val popupSpacingDp = 8.dp
  val popupTextSize = with(LocalDensity.current) { appLineHeight(AppTextSize.Body, 1.4f).toDp() }
  // The candidate row is one body line plus 8dp tall, but never less than 48dp.
  val popupItemSize = maxOf(popupSpacingDp + popupTextSize, maxPopupSize)
  // 进入 SelectingState 时传给 ZIndex，让按下中的键盘键不挡住弹出的气泡
  val selectingIndex = (popupState as? SelectingState)?.index
  val pressFeedback = rememberKeyboardFeedback()
  // Remembered so the same KeyFeedback is reused until the feedback lambda itself changes.
  val feedback = remember(pressFeedback) { KeyFeedback { pressFeedback() } }
  Box(
    modifier = modifier
      .zIndex(if (selectingIndex != null) 1f else 0f)
      .onGloballyPositioned { coordinates ->
        keyPosition = coordinates.size
        popupOffsetPx = coordinates.positionInParent().x.roundToInt()
        // Falls back to 0 when the key has no parent coordinates, which collapses the bubble width
        // to 0.
        popupWidthPx = coordinates.parentLayoutCoordinates?.size?.width ?: 0
      },
  ) {
    // 按下、滑动或选择中时高亮
    val showPressHighlight =
      popupState is PressedState || popupState is SelectingState || popupState is SwipingState
    val optionCount = optionList.size
    // The layout is passed to the gesture detector only when option choice follows the popup
    // position or the bubble was shifted off-centre; otherwise null is passed.
    val gesturePlacement = if (selectByPopupPosition || shifted) placement else null
    val onStateChanged: (PressState) -> Unit = { popupState = it }
    val onKeyClick: () -> Unit = {
      feedback.trigger()
      onClick()
    }
    // Indices outside the option list are dropped, with neither feedback nor a callback.
    val onSelectedIndex: (Int) -> Unit = { index ->
      if (index in options.options.indices) {
        feedback.trigger()
        onSelected(index)
      }
    }
    // The gesture block reads these states, so it calls the latest callbacks even if the block
    // itself is not restarted on recomposition.
    val currentOnStateChanged by rememberUpdatedState(onStateChanged)
    val currentOnClick by rememberUpdatedState(onKeyClick)
    val currentOnSelectedIndex by rememberUpdatedState(onSelectedIndex)
    // Zero or negative timings are raised to 1 ms.
    val touchTimeMs = touchTime.coerceAtLeast(1L)
    val longPressTimeoutMs = longPressTimeout.coerceAtLeast(1L)
    val gestureModifier = Modifier.fillMaxSize()
      .semantics(mergeDescendants = true) {
        contentDescription = accessibilityLabel
        // An accessibility click follows the same path as a tap, feedback included, and returns
        // true to report it handled.
        this.onClick {
          currentOnClick()
          true
        }
      }
      .coordinatedPointerInput(pointer) {
        detectLongPressSelection(
          optionCount = optionCount,
          defaultIndex = defaultIndex,
          swipeUpIndex = swipeUpIndex,
          longPressTimeout = longPressTimeoutMs,
          placement = gesturePlacement,
          onClick = { currentOnClick() },
          onSelectedIndex = { currentOnSelectedIndex(it) },
          onStateChanged = { currentOnStateChanged(it) },
          touchTime = touchTimeMs,
        )
      }
    // The caller's content gets the gesture modifier plus press scaling, and the same highlight
    // flag for its own styling.
    content(gestureModifier.keyboardPressScale(showPressHighlight), showPressHighlight)

    if (selectingIndex != null) {
      val labels = optionList.map { it.label }
      val containerWidthPx = keyPosition.width.toFloat()
      val containerHeightPx = keyPosition.height.toFloat()
      LongPressSelectionPopup(
        options = labels,
        selectedIndex = selectingIndex,
        containerWidthPx = containerWidthPx,
        containerHeightPx = containerHeightPx,
        placement = placement,
        keyPopupItemSizeDp = popupItemSize,
        skin = skin,
        modifier = Modifier.align(AbsoluteAlignment.TopLeft)
          .absoluteOffset {
            // Moves the popup left or right by the computed key-relative offset and up by one row
            // height, so the candidate strip sits above the key and the lower part covers the key.
            IntOffset(placement.leftInKeyPx, -popupItemSize.roundToPx())
          }
          .wrapContentWidth(align = AbsoluteAlignment.Left, unbounded = true),
      )
    }
  }
}

/**
 * Draws the candidate bubble as one surface: a rounded strip of equal-width options on top, merged
 * with a key-sized rounded block that reaches down over the key at placement.leftInKeyPx, with the
 * selected option on a circular highlight. Total height is one item row plus the key height plus
 * 4dp.
 */
@Composable
fun LongPressSelectionPopup(
  options: List<String>,
  selectedIndex: Int,
  containerWidthPx: Float,
  containerHeightPx: Float,
  placement: LongPressPopupLayout,
  keyPopupItemSizeDp: Dp,
  skin: KeyboardSkin,
  modifier: Modifier,
) {
  val density = LocalDensity.current
  val popupWidthDp = with(density) { placement.widthPx.toDp() }
  val popupHeightDp = keyPopupItemSizeDp + with(density) { containerHeightPx.toDp() }
  // This is the key's left edge in popup coordinates, since the popup starts leftInKeyPx from the key.
  // A leftInKeyPx of -56 puts the key part 56px in.
  val pointerOffsetPx = -placement.leftInKeyPx.toFloat()
  val itemHeightPx = with(density) { keyPopupItemSizeDp.toPx() }
  val popupCornerRadiusPx = with(density) { 10.dp.toPx() }
  val popupRadiusPx = with(density) { 12.dp.toPx() }
  // The path is rebuilt only when one of the geometry inputs changes.
  val popupShape = remember(pointerOffsetPx, containerWidthPx, itemHeightPx, popupCornerRadiusPx, popupRadiusPx) {
    // Both rectangles go into one path, so they form one outline and cast one shadow.
    GenericShape { size, _ ->
      // 上方的候选气泡
      addRoundRect(
        RoundRect(
          left = 0f,
          top = 0f,
          right = size.width,
          bottom = itemHeightPx,
          cornerRadius = CornerRadius(popupCornerRadiusPx, popupCornerRadiusPx),
        ),
      )
      // 向下延伸、覆盖按键本身的部分
      addRoundRect(
        RoundRect(
          left = pointerOffsetPx,
          top = 0f,
          right = pointerOffsetPx + containerWidthPx,
          bottom = size.height,
          cornerRadius = CornerRadius(popupRadiusPx, popupRadiusPx),
        ),
      )
    }
  }
  Surface(
    modifier = modifier.requiredWidth(popupWidthDp)
      .requiredHeight(4.dp + popupHeightDp)
      .zIndex(1f)
      .semantics {
        liveRegion = LiveRegionMode.Polite
        // The polite live region announces each newly selected label; an index outside the list
        // announces an empty description.
        contentDescription = options.getOrNull(selectedIndex) ?: ""
      },
    shape = popupShape,
    color = skin.popupBackgroundColor,
    shadowElevation = 3.dp,
    content = {
      Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
      ) {
        // The 8dp top padding lowers the option row inside the strip.
        Row(
          modifier = Modifier
            .padding(top = 8.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // Each option gets an equal share of the placement width, so items fill exactly the
          // width chosen in LongPressSelectionKey.
          val optionWidthDp = with(density) { (placement.widthPx.toFloat() / options.size).toDp() }
          options.forEachIndexed { index, option ->
            Box(
              modifier = Modifier.size(optionWidthDp, keyPopupItemSizeDp)
                .padding(horizontal = 2.dp, vertical = 4.dp)
                .background(
                  color = if (index == selectedIndex) skin.popupSelectedColor else Color.Transparent,
                  shape = CircleShape,
                ),
              contentAlignment = Alignment.Center,
            ) {
              // Text fills the padded cell and is centred vertically; selected and unselected
              // items use different skin text colours.
              BasicText(
                text = option,
                modifier = Modifier.fillMaxSize()
                  .wrapContentHeight(Alignment.CenterVertically),
                style = TextStyles.bodyLargeStyle(
                  color = if (index == selectedIndex) skin.popupSelectedTextColor else skin.popupTextColor,
                ),
              )
            }
          }
        }
      }
    },
  )
}

/**
 * Returns null for a blank hint, so such keys get no long-press popup. Otherwise the options are
 * uppercase label, hint, lowercase label, with the hint as default; for label "a" and hint "1"
 * that is A, 1, a, with index 1 on "1". Locale.ROOT keeps the case mapping independent of the
 * device locale.
 */
internal fun buildSelectionCandidates(spec: LetterKeySpec): LongPressSelectionSpec? {
  val hint = spec.hint.takeIf { !it.isBlank() } ?: return null
  val label = spec.label
  return LongPressSelectionSpec(
    options =
      listOf(
        CandidateItem(label.uppercase(Locale.ROOT), label.uppercase(Locale.ROOT)),
        CandidateItem(hint, hint),
        CandidateItem(label.lowercase(Locale.ROOT), label.lowercase(Locale.ROOT)),
      ),
    defaultIndex = 1,
    swipeUpIndex = null,
  )
}
