/*
 * Lays out the bottom of a report form: a full-width primary button and, only while the form type
 * is FEEDBACK, a centered, underlined text link below it. The button's click handler is built once
 * per set of state holders from the message, the submit callback and the expanded, text and
 * content states. Its label comes from ScreenContentSlot with id 2, so both the label and the
 * enabled flag follow isLoading. The link's handler acts on the type and expanded states.
 */
package feature.mine.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.designsystem.AppColors
import app.ime.util.ImeMath
import app.keyboard.ui.ResetAction
import app.skin.ActionCallback
import app.ui.TextStyles

class ReportPageContent(
    val expandedState: MutableState<Boolean>,
    val message: String,
    val onSubmit: Function2<*, *, *>,
    val textState: MutableState<String>,
    val contentState: MutableState<Any>,
    val isLoading: Boolean,
    val typeState: MutableState<FeedbackType>,
) {

    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 35.dp)
                .padding(bottom = 18.dp),
        ) {
            // The keys are the objects the handler is built from, so recomposition reuses the same
            // handler until one of them is replaced; isLoading and typeState are not keys because
            // the handler does not take them.
            val submitAction = remember(expandedState, message, onSubmit, textState, contentState) {
                ResetAction(message, onSubmit, expandedState, textState, contentState, 5)
            }
            // Passing enabled = !isLoading turns the button off while a submission is in flight,
            // so repeated taps cannot start it again.
            FidelityPrimaryButton(
                onClick = submitAction,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
                height = 58.dp,
                cornerRadius = 12.dp,
            ) {
                // Id 2 selects the submit-label branch of ScreenContentSlot, which switches its
                // text on the same isLoading flag the button uses for enabled.
                ScreenContentSlot(isLoading, 2).Content()
            }
            // Only the feedback form offers the switch to a complaint.
            if (typeState.value == FeedbackType.FEEDBACK) {
                // This is keyed on the two state holders it receives, so the callback survives
                // recomposition while those holders stay the same objects.
                val switchAction = remember(typeState, expandedState) {
                    ActionCallback(1, typeState, expandedState)
                }
                // The color cast to AppColors throws ClassCastException if the current palette is
                // another type. Modifier order matters here: heightIn keeps the tap target at
                // least 48dp tall for 14sp text, and the padding comes after the clickable, so the
                // padded area also takes taps.
                Text(
                    text = "\u6211\u8981\u6295\u8bc9",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .heightIn(min = 48.dp)
                        .minePressClickable(role = Role.Button, onClick = switchAction)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    color = Color((ImeMath.currentColors().palette as AppColors).naturalContentColor),
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline,
                    lineHeight = TextStyles.lineHeightFor(14.sp),
                )
            }
        }
    }
}
