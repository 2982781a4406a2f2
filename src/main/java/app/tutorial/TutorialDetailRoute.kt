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
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@Composable
fun showTutorialDetail(
    placeholder: String,
    callbacks: TutorialDetailCallbacks,
    modifier: Modifier = Modifier,
    model: TutorialViewModel,
) {
    // Derives the detail content from the shared profile state, seeded with its current value.
    val state by remember(model, placeholder) {
        // Changing placeholder rebuilds this flow through the remember keys.
        val profileData = model.holder.profileData
        // The holder keeps a failed load's message beside the content, so a load that failed with
        // nothing cached shows its error rather than loading.
        val profileError = model.holder.profileError
        // WhileSubscribed(5_000) keeps the mapping alive for five seconds after the last collector
        // leaves, so a quick configuration change reuses it. Seeding from the current value means
        // the first frame already shows content.
        profileData
            .combine(profileError) { data, error -> findVideoContent(TutorialViewModel.remoteState(data, error), placeholder) }
            .stateIn(
                model.viewModelScope,
                SharingStarted.WhileSubscribed(5_000),
                findVideoContent(TutorialViewModel.remoteState(profileData.value, profileError.value), placeholder),
            )
    }.collectAsStateWithLifecycle()
    TutorialDetailScreen(
        videoState = state,
        callbacks = callbacks,
        onRetry = model::refresh,
        modifier = modifier,
    )
}
