/*
 * Builds settings pages for input behaviour, candidate text size and handwriting stroke width,
 * each inside appPageScaffold. The input page shows eight toggles in titled sections, and every
 * toggle goes through updateInputSettings, which fills the seven untouched flags from the current
 * UserSettings so the eight-argument setInputSettings callback gets a full set. The two slider
 * pages keep the in-progress value in a draft from rememberSettingSliderDraft. Their previews read
 * draft.state, so the preview follows the thumb before the value is committed. HandwritingPreview
 * is a scratch pad that keeps drawn strokes in local state and redraws them at whatever width it
 * is given.
 */
package app.ui.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.settings.backup.UserSettings
import app.ime.util.ImeMath
import app.ui2.appPageScaffold
import app.ui2.rememberSettingSliderDraft
import kotlin.math.roundToInt

/**
 * Ten whole-number sizes from 100 to 400, spaced 33 or 34 apart.
 */
val candidateSizeOptions = listOf(100, 133, 167, 200, 233, 267, 300, 333, 367, 400)


/**
 * Holds no local state: each row's checked value is read from settings, and a change leaves only
 * through setInputSettings.
 */
@Composable
fun InputSettingsScreen(
    settings: UserSettings,
    onBack: () -> Unit,
    setInputSettings: (
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
    ) -> Unit,
    modifier: Modifier
) {
    appPageScaffold(
        title = "输入设置",
        onBack = onBack,
        modifier = modifier
    ) {
        // Each section gets a Chinese heading and an uppercase English label. toggleGroupCard puts
        // its rows into one card.
        section("符号配对", "PUNCTUATION") {
            toggleGroupCard {
                // Passes only symbolPairInputEnabled by name, so updateInputSettings copies the
                // other seven flags from settings. Naming the argument keeps the value out of the
                // wrong slot in the eight-Boolean call.
                ToggleRow(
                    title = "输入成对符号",
                    description = "输入引号、括号等成对符号与占位符；不必删除是继续输入而不删除前一个左标点。",
                    checked = settings.symbolPairInputEnabled,
                    onCheckedChange = { updateInputSettings(settings, setInputSettings, symbolPairInputEnabled = it) }
                )
            }
        }
        section("Emoji", "EMOJI") {
            toggleGroupCard {
                ToggleRow(
                    title = "电脑版 Emoji 搜索输入",
                    description = "拼音候选中的 Emoji 仅通过网络搜索；英文语境时输入 <表情关键词 搜索 Emoji 并直接上屏。",
                    checked = settings.emojiInputEnabled,
                    onCheckedChange = { updateInputSettings(settings, setInputSettings, emojiInputEnabled = it) }
                )
            }
        }
        section("运算", "CALCULATION") {
            toggleGroupCard {
                ToggleRow(
                    title = "输入时间+时间、*和/运算",
                    description = "在拼音键盘上输入 =17:30+05:45 等，并使用 =2+2 等运算；运算符可使用全角或半角。",
                    checked = settings.inputCalculationEnabled,
                    onCheckedChange = { updateInputSettings(settings, setInputSettings, inputCalculationEnabled = it) }
                )
            }
        }
        section("英语", "ENGLISH") {
            toggleGroupCard {
                ToggleRow(
                    title = "单词补全",
                    description = "在英语语境下提供单词补全候选；内置词频库，拼音练习词也会参与补全。",
                    checked = settings.englishWordCompletionEnabled,
                    onCheckedChange = { updateInputSettings(settings, setInputSettings, englishWordCompletionEnabled = it) }
                )
                // Rows that share a card are separated by GroupDivider; the single-row cards above
                // need none.
                GroupDivider()
                ToggleRow(
                    title = "自动上屏空格",
                    description = "英语语境下输入候选单词后，在已输入符号前自动插入英文单词之间需要的空格；在候选条或工具栏关闭后完全不会出现该逻辑。",
                    checked = settings.englishAutoSpaceEnabled,
                    onCheckedChange = { updateInputSettings(settings, setInputSettings, englishAutoSpaceEnabled = it) }
                )
            }
        }
        // The Pinyin card is the only one with three toggles, so it needs two dividers.
        section("拼音", "PINYIN") {
            toggleGroupCard {
                ToggleRow(
                    title = "进行繁体中文转换",
                    description = "设置在候选字中进行繁体转换，但不改变实际上屏文字。",
                    checked = settings.traditionalChineseEnabled,
                    onCheckedChange = { updateInputSettings(settings, setInputSettings, traditionalChineseEnabled = it) }
                )
                GroupDivider()
                ToggleRow(
                    title = "联想词",
                    description = "输入候选中显示联想的下一个、后一个词组。",
                    checked = settings.chinesePredictionEnabled,
                    onCheckedChange = { updateInputSettings(settings, setInputSettings, chinesePredictionEnabled = it) }
                )
                GroupDivider()
                ToggleRow(
                    title = "日期自动转换",
                    description = "输入候选中，支持 2026年6月12日 等类型的日期组合；当日期为本年则不输出年份。",
                    checked = settings.chinesePredictionDateEnabled,
                    onCheckedChange = { updateInputSettings(settings, setInputSettings, chinesePredictionDateEnabled = it) }
                )
            }
        }
    }
}

// Passes all eight input flags, taking the current settings for any flag not given.
fun updateInputSettings(
    settings: UserSettings,
    setInputSettings: (
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
    ) -> Unit,
    traditionalChineseEnabled: Boolean = settings.traditionalChineseEnabled,
    chinesePredictionEnabled: Boolean = settings.chinesePredictionEnabled,
    chinesePredictionDateEnabled: Boolean = settings.chinesePredictionDateEnabled,
    englishAutoSpaceEnabled: Boolean = settings.englishAutoSpaceEnabled,
    englishWordCompletionEnabled: Boolean = settings.englishWordCompletionEnabled,
    inputCalculationEnabled: Boolean = settings.inputCalculationEnabled,
    emojiInputEnabled: Boolean = settings.emojiInputEnabled,
    symbolPairInputEnabled: Boolean = settings.symbolPairInputEnabled,
) {
    // Arguments go out in this fixed order: traditional, prediction, date, auto space, completion,
    // calculation, emoji, symbol pair. setInputSettings takes them by position with no names, so
    // the receiver must read them in this same order. Swapping two lines here would store each
    // value under the other flag without any error.
    setInputSettings(
        traditionalChineseEnabled,
        chinesePredictionEnabled,
        chinesePredictionDateEnabled,
        englishAutoSpaceEnabled,
        englishWordCompletionEnabled,
        inputCalculationEnabled,
        emojiInputEnabled,
        symbolPairInputEnabled,
    )
}

/**
 * Shows one slider and a one-line sample text whose font size follows the slider.
 */
@Composable
fun CandidateTextSizeScreen(
    settings: UserSettings,
    onBack: () -> Unit,
    setCandidateTextSize: (Int) -> Unit,
    modifier: Modifier
) {
    // The slider edits only draft.state, and the saved value reaches setCandidateTextSize
    // through onCommit. For the preview, 55 gives 55 × 22 / 55 = 22 sp and 100 gives 40 sp. Every
    // value below 30 shows at the 12 sp floor.
    val draft = rememberSettingSliderDraft(
        value = settings.candidateTextSize,
        valueRange = 25..100,
        onCommit = setCandidateTextSize
    )
    // Preview font size scales linearly with the slider value, limited to 12..40 sp.
    val previewSp = (draft.state.intValue.coerceIn(25, 100) * 22f / 55f).coerceIn(12f, 40f).sp
    appPageScaffold(
        title = "键盘候选字体大小",
        onBack = onBack,
        modifier = modifier,
        contentPadding = PaddingValues(start = 15.dp, top = 30.dp, end = 15.dp, bottom = 20.dp)
    ) {
        GroupedCard {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 28.dp)) {
                // onValueChange rounds the float thumb position to the nearest whole number, so
                // 62.6 becomes 63 and the slider writes only integers into the draft.
                SettingHorizontalSlider(
                    value = draft.state.intValue.toFloat(),
                    onValueChange = { draft.state.intValue = it.roundToInt() },
                    valueRange = 25f..100f,
                    interactionSource = draft.interactionSource
                )
                Spacer(Modifier.height(22.dp))
                // The sample uses the draft value, so its size changes while dragging. For
                // example, slider value 70 gives 70 × 22 / 55 = 28 sp. maxLines = 1 keeps large
                // sizes on one line instead of wrapping. The colour comes from
                // ImeMath.currentColors().colors.textPrimary.
                Text(
                    "示例ABC　例AB　　拼UV",
                    fontSize = previewSp,
                    color = Color(ImeMath.currentColors().colors.textPrimary),
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * A drawing area for trying out the stroke width. points keeps finished strokes, each a list of
 * positions, and pendingPoints keeps the stroke currently under the finger.
 */
@Composable
fun HandwritingPreview(strokeWidth: Int) {
    // remember with no key keeps the finished strokes across recompositions, including width
    // changes. They are lost once the preview leaves composition.
    val points = remember { mutableStateOf(emptyList<List<Offset>>()) }
    // Positions of the stroke being drawn; the list is empty between gestures.
    val pendingPoints = remember { mutableStateOf(emptyList<Offset>()) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(181.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(ImeMath.currentColors().colors.keyboardKey))
            .semantics { contentDescription = "手写预览区域" }
            .pointerInput(Unit) {
                // A drag starts a new pending stroke at the touch point and appends each consumed
                // move position. When the drag ends, the whole stroke moves into points. A
                // cancelled drag drops the pending stroke without saving it. Keying pointerInput
                // on Unit keeps one detector for the box's lifetime, which works because the
                // handlers read the state holders when they are called.
                detectDragGestures(
                    onDragStart = { pendingPoints.value = listOf(it) },
                    onDrag = { change, _ ->
                        change.consume()
                        pendingPoints.value = pendingPoints.value + change.position
                    },
                    onDragEnd = {
                        points.value = points.value + listOf(pendingPoints.value)
                        pendingPoints.value = emptyList()
                    },
                    onDragCancel = { pendingPoints.value = emptyList() }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Adds the pending stroke as one more list so it shows while the finger is down. When
            // that list is empty, zipWithNext yields no pairs and nothing extra is drawn.
            val currentStrokes = points.value + listOf(pendingPoints.value)
            // Each stroke is drawn as straight segments between consecutive points, so a one-point
            // stroke draws nothing. The width is computed at draw time, so a new strokeWidth
            // redraws every stored stroke: 50 gives 18 px and 100 gives 36 px.
            currentStrokes.forEach { stroke ->
                stroke.zipWithNext().forEach { (start, end) ->
                    drawLine(
                        color = Color(0xFF333333),
                        start = start,
                        end = end,
                        strokeWidth = 18f * strokeWidth / 50f
                    )
                }
            }
        }
    }
}

/**
 * Uses the same draft pattern as the candidate size page, with a 0..100 range and the preview
 * placed above the slider.
 */
@Composable
fun HandwritingSettingsScreen(
    settings: UserSettings,
    onBack: () -> Unit,
    setHandwritingStrokeWidth: (Int) -> Unit,
    modifier: Modifier
) {
    val draft = rememberSettingSliderDraft(
        value = settings.handwritingStrokeWidth,
        valueRange = 0..100,
        onCommit = setHandwritingStrokeWidth
    )
    appPageScaffold(
        title = "键盘手写笔画粗细",
        onBack = onBack,
        modifier = modifier,
        contentPadding = PaddingValues(start = 15.dp, top = 30.dp, end = 15.dp, bottom = 20.dp)
    ) {
        GroupedCard {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 28.dp)) {
                // Passes the draft value, not settings.handwritingStrokeWidth, so the strokes
                // thicken or thin while dragging, before anything is committed.
                HandwritingPreview(draft.state.intValue)
                Spacer(Modifier.height(22.dp))
                SettingHorizontalSlider(
                    value = draft.state.intValue.toFloat(),
                    onValueChange = { draft.state.intValue = it.roundToInt() },
                    valueRange = 0f..100f,
                    interactionSource = draft.interactionSource
                )
            }
        }
    }
}
