/*
 * Serves two roles chosen by mode. In mode 0 it handles a tapped symbol: isMember sends it either
 * to a choice lookup in the nine-key state held in payload or to a direct text commit. In any
 * other mode it draws the reward screen, treating payload as a duration in seconds and callback as
 * the claim action. Each branch casts payload and callback to the type that branch expects, so the
 * caller must pass values that fit mode and isMember.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.common.FontSizes
import app.dispatch.CommitTextEvent
import app.dispatch.ImeNineKeyChoiceState
import app.dispatch.KeyType
import app.dispatch.SelectInputChoice
import app.ime.util.ImeMath
import app.ime.util2.ListUtils
import app.member.claimButton
import app.member.rewardCard
import app.ui.scaledLineHeight

class MemberRewardContent(
    private val mode: Int,
    private val isMember: Boolean,
    private val payload: Any?,
    private val callback: Any?
) : (Any?, Any?) -> Any? {
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        // Mode 0 handles a tapped item; any other mode renders the reward body
        if (mode == 0) {
            val index = arg1 as Int
            val item = arg2 as KeyboardPrefixSymbolItem
            // For members, payload must be an ImeNineKeyChoiceState and callback must accept
            // SelectInputChoice; for others, callback must accept CommitTextEvent.
            if (isMember) {
                val state = payload as ImeNineKeyChoiceState
                // If getOrNull returns null for this index, no event is dispatched at all;
                // otherwise the state's revision and the choice id are sent together.
                ListUtils.getOrNull(index, state.choices)?.let {
                    (callback as (SelectInputChoice) -> Unit)(SelectInputChoice(state.revision, it.id))
                }
            } else {
                (callback as (CommitTextEvent) -> Unit)(CommitTextEvent(item.commitText, KeyType.SYMBOL))
            }
            // The tap branch returns right away, so the composable path below never runs in mode
            // 0.
            return Unit
        }
        val content: @Composable () -> Unit = {
            RewardBody(payload as Long?, isMember, callback as () -> Unit)
        }
        // At runtime a composable lambda takes the composer and its change flags as extra arguments
        (content as (Composer, Int) -> Unit)(arg1 as Composer, arg2 as Int)
        return Unit
    }
}

/**
 * Lays out a vertically scrollable, centred column with a title, a card naming the reward length,
 * and the claim button above a caption.
 */
@Composable
private fun RewardBody(payload: Long?, isMember: Boolean, callback: () -> Unit) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 15.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "免费领取",
            color = ImeMath.currentColors.primaryTextColor(),
            fontSize = FontSizes.title,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = scaledLineHeight(FontSizes.title, 1.1666666f)
        )
        rewardCard(
            when {
                // Picks the largest unit that divides evenly. For example, 7200 gives "2小时会员", 120
                // gives "2分钟会员" and 90 gives "90秒会员". Null, zero or negative values fall through
                // to the free-membership label.
                payload != null && payload > 0L && payload % 3600L == 0L -> "${payload / 3600L}小时会员"
                payload != null && payload > 0L && payload % 60L == 0L -> "${payload / 60L}分钟会员"
                payload != null && payload > 0L -> "${payload}秒会员"
                else -> "免费会员"
            }
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // isMember and callback are forwarded unchanged; the button's enabled state and tap
            // behaviour depend on claimButton.
            claimButton(isMember = isMember, callback = callback)
            Text(
                "看视频广告，免费领会员",
                color = ImeMath.currentColors.secondaryTextColor(),
                fontSize = FontSizes.caption,
                textAlign = TextAlign.Center,
                lineHeight = scaledLineHeight(FontSizes.caption, 2.0f)
            )
        }
    }
}
