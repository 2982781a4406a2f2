/*
 * Renders the tutorial list screen from the view model's state flow, passes the navigation
 * callbacks through, and sends retry to the model's refresh.
 */
package app.tutorial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import com.valmetia.newime.feature.tutorial.TutorialViewModel
import app.ui3.TutorialDetailCallbacks
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@Composable
fun showTutorial(
    onOpenVideo: (String) -> Unit,
    onOpenMember: () -> Unit,
    onOpenWeb: (String, String) -> Unit,
    modifier: Modifier = Modifier,
    model: TutorialViewModel,
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val state by model.state.collectAsStateWithLifecycle()
    // The screen passes back an item for onOpenVideo, and only that item's id is forwarded.
    TutorialScreen(
        uiState = state,
        onOpenVideo = { onOpenVideo(it.id) },
        onOpenMember = onOpenMember,
        onOpenWeb = onOpenWeb,
        onRetry = model::refresh,
        modifier = modifier,
    )
}
