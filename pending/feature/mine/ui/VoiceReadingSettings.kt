package feature.mine.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui2.AppPageComponents
import app.ui3.TutorialDetailCallbacks

@Composable
fun VoiceReadingSettingsScreen(
    appEnabled: Boolean,
    hintText: String,
    description: String,
    onPrimaryAction: () -> Unit,
    selected: Set<*>,
    onAppEnabledChange: (Any?, Any?) -> Unit,
    onOpenTutorial: () -> Unit,
    callbacks: TutorialDetailCallbacks,
    modifier: Modifier = Modifier
) {
    // Forwards every input unchanged to PageContent and only adds the fixed title and padding of
    // 20dp horizontally and 12dp vertically around the content.
    AppPageComponents.appPageScaffold(
        title = "语音点读",
        callbacks = callbacks,
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
        pageContent = { PageContent(onOpenTutorial, onPrimaryAction, hintText, appEnabled, description, selected, onAppEnabledChange) }
    )
}
