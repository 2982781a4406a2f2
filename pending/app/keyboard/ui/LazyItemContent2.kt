/*
 * Draws one row of a keyboard lazy list in one of three layouts, chosen by kind. Kind 0 is a row
 * of reply persona tiles, kind 1 is a common-phrase row with a speak button, and any other value
 * is a subscription order entry. The constructor's untyped state and callback values are cast to a
 * different type for each kind, and index picks the row's element from items.
 */
package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config2.PayOrderDetail
import app.remote.ReplyPersona
import app.theme.AppColors
import app.ui.TextStyles
import app.ui2.ButtonEmphasis
import app.ime.util.ImeMath
import com.keyboard.ime.R
import feature.mine.ui.SubscriptionOrderItem

/**
 * For kind 0, items holds persona lists, state an AiReplyState and callback
 * KeyboardRuntimeCallbacks. For kind 1 they are phrase strings, a speak function and a
 * detail-opening function. Otherwise they are orders, a set of copied order numbers and the list's
 * expanded flag. A type that does not match kind shows up only as a ClassCastException when the
 * row is composed.
 */
internal class LazyItemContent2(
    private val items: List<Any>,
    private val state: Any,
    private val callback: Any,
    private val kind: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        when (kind) {
        0 -> {
            // The cast checks only that the value is a List, so a wrong element type fails later,
            // when a persona field is read.
            val personas = items[index] as List<ReplyPersona>
            val replyState = state as AiReplyState
            val callbacks = callback as KeyboardRuntimeCallbacks
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                personas.forEach { persona ->
                    val selected = persona.tagCode == replyState.selectedPersonaCode
                    val panelColor = if (selected) KeyboardReplyMemberPanels.replyAccent else Color.White
                    // weight(1f) gives each tile an equal share of the row width.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 58.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(panelColor)
                            .semantics {
                                // Screen readers get a selected or unselected state label and the
                                // selected flag alongside the tile's text.
                                stateDescription = if (selected) "已选择" else "未选择"
                                this.selected = selected
                            }
                            .keyboardPressClickable(
                                enabled = replyState.canSubmit,
                                role = Role.Button,
                                onClick = { callbacks.onPersonaSelected(persona) }
                            )
                            .padding(horizontal = 4.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            persona.tagName,
                            color = Color.Black.copy(alpha = if (replyState.canSubmit) 1f else 0.4f),
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                // Fills the empty slots so short rows keep three-column tile widths. With 2
                // personas, 1 spacer is added and each tile takes a third of the width. With 3 or
                // more, repeat runs zero times.
                repeat(3 - personas.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
        1 -> {
            val item = items[index] as String
            val speakTts = state as (String) -> Unit
            val openPhraseDetail = callback as (String) -> Unit
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 52.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(ImeMath.currentColors().surfaceColor()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A 48dp-wide tap target that only speaks the phrase, separate from the text's tap
                // that opens the detail.
                Box(
                    modifier = Modifier
                        .width(48.dp)
                        .heightIn(min = 48.dp)
                        .keyboardPressClickable(
                            pressVisual = ButtonEmphasis.MEDIUM,
                            onClick = { speakTts(item) }
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The offset places the 20dp icon 12dp from the left and 16dp from the top,
                    // inside the 48dp box.
                    Image(
                        painter = painterResource(R.drawable.redesign_keyboard_phrase_speak),
                        contentDescription = "朗读常用语",
                        modifier = Modifier
                            .offset(x = 12.dp, y = 16.dp)
                            .size(20.dp)
                    )
                }
                // The text takes all remaining width after the speak box, and its 12dp top padding
                // keeps it level with the icon.
                Text(
                    text = item,
                    modifier = Modifier
                        .weight(1f)
                        .keyboardPressClickable(
                            onClick = { openPhraseDetail(item) }
                        )
                        .padding(top = 12.dp, bottom = 12.dp, end = 12.dp),
                    color = Color((ImeMath.currentColors().palette as AppColors).textColor),
                    fontSize = 20.sp,
                    lineHeight = TextStyles.lineHeightOf(20.sp, 1.4f)
                )
            }
        }
        else -> {
            val order = items[index] as PayOrderDetail
            val copiedOrderNoSet = state as Set<String>
            // Here callback is a MutableState rather than a function.
            val orderListExpanded = callback as MutableState<Boolean>
            SubscriptionOrderItem(
                order = order,
                copied = copiedOrderNoSet.contains(order.orderNo),
                onClick = {
                    orderListExpanded.value = false
                }
            )
        }
        }
    }
}
