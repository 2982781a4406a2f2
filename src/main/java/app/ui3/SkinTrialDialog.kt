/*
 * Shows a full-screen dialog where the user types with a newly enabled skin, its single-line field
 * bound to the draft model's draftText. Edits write straight back to that model state, and an
 * empty field shows a hint saying the skin is enabled and inviting a try.
 */
package app.ui3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valmetia.newime.app.SkinTrialDraftViewModel
import com.valmetia.newime.app.`SkinTrialDialogKt$SkinTrialDialog$lambda$0$7$0$$inlined$onDispose$1` as HideKeyboardOnDispose

/**
 * onDismiss runs both on the dialog's own dismiss request, such as a back press, and on a tap on
 * the empty area above the field.
 */
@Composable
fun SkinTrialDialog(draftModel: SkinTrialDraftViewModel, onDismiss: () -> Unit) {
    // Turning off the platform width lets the content fill the window, and decorFitsSystemWindows
    // = false lets it draw under the system bars, so the field can sit at the very bottom.
    androidx.compose.ui.window.Dialog(
        onDismissRequest = onDismiss,
        properties = androidx.compose.ui.window.DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // A text field at the bottom takes the focus, so the keyboard opens with the new skin; a
        // tap above it closes the trial, and the keyboard is hidden when the dialog goes.
        val keyboard = LocalSoftwareKeyboardController.current
        // remember keeps one FocusRequester across recompositions, so the effect keyed on it below
        // starts only once.
        val focus = remember { FocusRequester() }
        // Keyed on the controller, so if it changes, the old effect is disposed before a new one
        // is created with the new controller.
        DisposableEffect(keyboard) { HideKeyboardOnDispose(keyboard) }
        // LaunchedEffect starts after composition is applied, so the field's focusRequester
        // modifier is already attached when focus is requested.
        LaunchedEffect(focus) { focus.requestFocus() }
        // Arrangement.Bottom pushes the field down; the click has no indication, so tapping the
        // backdrop shows no ripple.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss),
            verticalArrangement = Arrangement.Bottom,
        ) {
            // The value is a TextFieldValue, so selection and IME composition survive each write
            // back to the model.
            BasicTextField(
                value = draftModel.draftText.value,
                onValueChange = { draftModel.draftText.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .focusRequester(focus),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The hint is drawn only while the draft has no text.
                        if (draftModel.draftText.value.text.isEmpty()) {
                            Text(
                                "皮肤已启用，赶紧试试吧",
                                color = Color.Black.copy(alpha = 0.7f),
                                fontSize = 15.sp,
                                lineHeight = 22.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        // innerTextField is called once, after the hint, so the editable text
                        // draws on top at the same start position.
                        innerTextField()
                    }
                },
            )
        }
    }
}
