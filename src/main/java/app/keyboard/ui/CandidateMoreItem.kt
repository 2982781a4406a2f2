package app.keyboard.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.dispatch.ChoiceAction
import app.dispatch.ExpandCandidates
import app.dispatch.ImeUiState

/** The candidate row's last item while the engine has more candidates: it asks for them. */
@Composable
fun CandidateMoreItem(state: ImeUiState, onAction: (ChoiceAction) -> Unit) {
    Text("更多", color = KeyboardKeyLayouts.LocalKeyboardSkin.current.labelColor, fontSize = 15.sp,
        modifier = Modifier.clickable { onAction(ExpandCandidates) }.padding(horizontal = 10.dp))
}
