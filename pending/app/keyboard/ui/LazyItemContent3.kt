/*
 * Renders one row of a lazy list and picks the layout from a fixed kind, so one class serves two
 * lists. Kind 0 expects each item to be a language name and the shared state to be a
 * MutableState<String> holding the current choice. It draws a radio-style row whose trailing
 * indicator follows that state. Any other kind expects TutorialVideoRow items and draws a padded
 * tutorial video card. Click and semantics handling goes to ActionLambda and AdEventHandler
 * objects built from the row's data.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui2.ButtonEmphasis
import app.ads.AdEventHandler
import app.tutorial.TutorialVideoCard
import app.tutorial.TutorialVideoRow
import app.tutorial.tutorialPressClickable
import app.ui.TextStyles

/**
 * kind picks the branch in invoke. items and state must match it, because both are cast without
 * checks and a mismatch throws ClassCastException.
 */
internal class LazyItemContent3(
    private val kind: Int,
    private val items: List<Any?>,
    private val state: Any,

) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        when (kind) {
            0 -> {
                val lang = items[index] as String
                // The 52 dp minimum keeps each language row at least that tall even when the text
                // is short.
                val modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)
                val selectedLanguage = state as MutableState<String>
                val properties = AdEventHandler(2, lang, selectedLanguage)
                // Padding comes after the clickable modifier, so the 12 dp inset lies inside the
                // pressable area and taps on the margin still count. The semantics are set with
                // mergeDescendants false.
                val rowModifier = modifier.semantics(false, properties).keyboardPressClickable(
                    role = Role.RadioButton,
                    onClick = ActionLambda(2, lang, selectedLanguage),
                    emphasis = ButtonEmphasis.LIGHT
                ).padding(12.dp)
                Row(
                    modifier = rowModifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = lang,
                        modifier = Modifier.weight(1f),
                        color = currentColors().textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = TextStyles.lineHeight(20.sp, 1.4f)
                    )
                    // Reading selectedLanguage.value during composition makes the row recompose
                    // when the state changes, so only the row whose text equals the value shows as
                    // selected.
                    voiceLanguageIndicator(lang == selectedLanguage.value)
                }
            }
            else -> {
                val v = items[index] as TutorialVideoRow
                Box(
                    modifier = Modifier.padding(
                        start = 20.dp,
                        end = 20.dp,
                        top = if (index == 0) 0.dp else 16.dp,
                    ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    val video = v.video
                    // The click handler captures the shared state and this row's video.
                    TutorialVideoCard(video, index, Modifier.fillMaxWidth().tutorialPressClickable(onClick = ActionLambda(5, state, video)))
                }
            }
        }
    }
}
