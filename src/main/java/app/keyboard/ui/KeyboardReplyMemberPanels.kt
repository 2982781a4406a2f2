/*
 * Draws the keyboard's AI reply screens in Compose: a one-row input bar, and a full panel with the
 * query, a scrolling list of reply personas and a column of action buttons. Both read an
 * AiReplyState and report each tap only through the lambdas of KeyboardRuntimeCallbacks, so the
 * only state they remember themselves is scroll position. ReplyAction is the shared button for
 * these panels and for the weekly-activity panel, which shares this JvmName facade. AiPersonaTile
 * draws one persona entry. While state.loading is set, the panel disables the persona list and
 * covers it with an overlay that swallows touches.
 */
@file:JvmName("KeyboardReplyMemberPanels")
@file:JvmMultifileClass

package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.dispatch.ChoiceAction
import app.remote.ReplyPersona
import app.ime.util.ImeMath
import com.ggdfwl.imezmsrf.R

@Composable
fun AiReplyInputBar(
    state: AiReplyState,
    callbacks: KeyboardRuntimeCallbacks
) {
    // The bar height is read from LocalFontScale's operationBarHeight, so it follows whatever
    // metrics that local currently provides.
    val metrics = LocalFontScale.current
    val colors = MaterialTheme.colorScheme
    val appColors = ImeMath.currentColors().colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(metrics.operationBarHeight)
            .background(colors.background)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text column takes all the width the two buttons leave and scrolls vertically, so a
        // long query plus an error line never grows the fixed-height row.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // An empty query shows a placeholder prompt in the theme's onSurfaceVariant color; any
            // typed text is drawn black.
            Text(
                text = state.query.ifEmpty { "输入要回复的内容" },
                color = if (state.query.isEmpty()) colors.onSurfaceVariant else Color.Black,
                fontSize = 18.sp
            )
            // When present, the error sits under the query in the app palette's replyError color;
            // a null error adds nothing.
            state.error?.let { error ->
                Text(
                    text = error,
                    color = Color(appColors.replyError),
                    fontSize = 12.sp
                )
            }
        }
        // Cancel clears through onAiClear and confirm goes to onAiConfirm; only confirm uses the
        // primary style, a black background with accent text.
        ReplyAction(text = "取消", primary = false, onClick = callbacks.onAiClear)
        ReplyAction(text = "确认", primary = true, onClick = callbacks.onAiConfirm)
    }
}

@Composable
fun AiReplyPanel(
    state: AiReplyState,
    callbacks: KeyboardRuntimeCallbacks
) {
    val scrollState = rememberScrollState()
    // The effect is keyed on the query, so each change of the query text restarts it and scrolls
    // the query box back to its top instead of leaving a new query scrolled partway down.
    LaunchedEffect(state.query) {
        scrollState.scrollTo(0)
    }
    val colors = MaterialTheme.colorScheme
    val appColors = ImeMath.currentColors().colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(appColors.page))
            .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 1.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A centred notice line saying the content is AI-generated sits above the query box.
        Text(
            text = "本内容由AI生成",
            modifier = Modifier.fillMaxWidth(),
            color = colors.onSurfaceVariant,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 17.sp
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The query box grows with its text from 43 dp up to 85 dp and then scrolls inside. It
        // stacks the query text, the optional AI badge and the clear icon.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 43.dp, max = 85.dp)
                .background(colors.background, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The 48 dp horizontal padding keeps the text clear of the clear icon, which takes 9
            // dp of end padding plus 36 dp of width, 45 dp in all; the same padding on the start
            // side keeps the centred text symmetric. Tapping the text calls onAiEdit.
            Text(
                text = state.query.ifEmpty { "点击输入要回复的内容" },
                modifier = Modifier
                    .fillMaxWidth()
                    .keyboardPressClickable(onClick = callbacks.onAiEdit)
                    .verticalScroll(scrollState)
                    .padding(horizontal = 48.dp, vertical = 7.dp),
                color = Color.Unspecified,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 28.sp
            )
            // For a generated reply, an AI badge is overlaid at the box's bottom-left corner;
            // clearAndSetSemantics hides it from accessibility, so only the query is read out.
            if (state.isGenerated) {
                Box(
                    modifier = Modifier.matchParentSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = "AI",
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 8.dp, bottom = 6.dp)
                            .clearAndSetSemantics {},
                        color = Color(appColors.accent),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 16.sp,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
            // The clear icon is aligned to the box's end and calls onAiClear, the same callback as
            // the cancel and clear buttons.
            Image(
                painter = painterResource(R.drawable.redesign_keyboard_ai_clear),
                contentDescription = "清空回复内容",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 9.dp)
                    .size(36.dp)
                    .keyboardPressClickable(
                        role = Role.Button,
                        onClick = callbacks.onAiClear
                    )
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // weight(1f) gives this row all the height the notice and query box leave in the panel.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                contentAlignment = Alignment.TopStart
            ) {
                // While loading, the list drops its semantics and user scrolling, and every tile
                // is disabled, so no other persona can be picked while a request runs.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .then(if (state.loading) Modifier.clearAndSetSemantics {} else Modifier),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    userScrollEnabled = !state.loading
                ) {
                    // Only the ReplyPersona entries of state.personas are listed. Items are keyed
                    // by id, and LazyColumn throws if two entries share an id. Each tap passes the
                    // persona's id to onAiPersonaSelected.
                    items(state.personas.filterIsInstance<ReplyPersona>(), key = { it.id }) { persona ->
                        AiPersonaTile(
                            persona = persona,
                            enabled = !state.loading,
                            onClick = { callbacks.onAiPersonaSelected(persona.id) }
                        )
                    }
                }
                if (state.loading) {
                    // The overlay matches the list's size, dims it with a 72% alpha background and
                    // consumes every pointer change in an endless loop. The loop ends only when
                    // the overlay leaves composition and its pointerInput coroutine is cancelled;
                    // mergeDescendants makes the progress row read as one node.
                    Box(
                        modifier = Modifier.matchParentSize()
                            .background(colors.background.copy(alpha = 0.72f), RoundedCornerShape(8.dp))
                            .pointerInput(Unit) {
                                // 加载中拦截所有触摸
                                awaitPointerEventScope {
                                    while (true) {
                                        awaitPointerEvent().changes.forEach { it.consume() }
                                    }
                                }
                            }
                            .semantics(mergeDescendants = true) {},
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            modifier = Modifier
                                .background(
                                    colors.surfaceVariant.copy(alpha = 0.72f),
                                    RoundedCornerShape(10.dp)
                                )
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = colors.primary,
                                strokeWidth = 2.dp
                            )
                            // The label checks the unfiltered personas list: an empty list means
                            // personas are still being fetched, and otherwise a reply is being
                            // generated.
                            Text(
                                text = if (state.personas.isEmpty()) "正在加载语气…" else "正在生成…",
                                color = colors.primary,
                                fontSize = 16.sp
                            )
                        }
                    }
                }
            }
            // A fixed 60 dp column splits its height equally among back, clear and send through
            // weight(1f). Back returns to editing through onAiEdit.
            Column(
                modifier = Modifier
                    .width(60.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                ReplyAction(
                    text = "退回",
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    primary = true,
                    onClick = callbacks.onAiEdit
                )
                ReplyAction(
                    text = "清空",
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    primary = true,
                    onClick = callbacks.onAiClear
                )
                // Send is the only button here that can be disabled, following state.canSubmit;
                // when disabled, its click is off and its text drops to 40% alpha.
                ReplyAction(
                    text = "发送",
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    primary = true,
                    enabled = state.canSubmit,
                    onClick = callbacks.onAiSend
                )
            }
        }
    }
}

internal fun setStateValue(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

/**
 * The default fontSize is computed from text: a label containing 开通 gets 24 sp and any other label
 * 16 sp. Passing fontSize explicitly overrides this.
 */
@Composable
internal fun ReplyAction(
    text: String,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    enabled: Boolean = true,
    cornerRadius: Dp = 8.dp,
    fontSize: TextUnit = if (text.contains("开通", false)) 24.sp else 16.sp,
    onClick: () -> Unit
) {
    // The 48 dp minimum height keeps every button a usable touch target. Primary buttons get a
    // black rounded background and the others stay transparent.
    Box(
        modifier = modifier
            .heightIn(min = 48.dp)
            .background(
                if (primary) Color.Black else Color.Transparent,
                RoundedCornerShape(cornerRadius)
            )
            .keyboardPressClickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // Primary text uses getReplyAccent against the black background and plain text is black; a
        // disabled button keeps its color at 40% alpha.
        val textColor = if (primary) getReplyAccent() else Color.Black
        Text(
            text = text,
            color = textColor.copy(alpha = if (enabled) 1f else 0.4f),
            fontSize = fontSize,
            textAlign = TextAlign.Center
        )
    }
}

/** One reply style (a persona) of the AI reply panel; a tap writes the reply in its style. */
@Composable
private fun AiPersonaTile(persona: ReplyPersona, enabled: Boolean, onClick: () -> Unit) {
    // The tile is a white rounded box at least 48 dp high. When disabled, its click is turned off
    // and the tag name fades to 40% alpha, the same disabled look as ReplyAction.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .keyboardPressClickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(persona.tagName, color = Color.Black.copy(alpha = if (enabled) 1f else 0.4f), fontSize = 16.sp)
    }
}

/**
 * This is the accent for primary button text, read from the Material theme's primary color at each
 * composition.
 */
@Composable
internal fun getReplyAccent(): Color = MaterialTheme.colorScheme.primary
