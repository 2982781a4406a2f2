package feature.mine.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.settings.backup.SettingsBackupCodec
import app.ui.settings.GroupDivider
import app.ui.settings.ToggleRow
import app.ui.settings.section
import app.ui.settings.toggleGroupCard
import app.ui2.appPageScaffold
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
    appPageScaffold(
        title = "语音点读",
        onBack = callbacks,
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
    ) { PageContent(onOpenTutorial, onPrimaryAction, hintText, appEnabled, description, selected, onAppEnabledChange) }
}

/** The names the page shows for the source platforms that point reading can be switched off in. */
private val platformNames = mapOf("douyin" to "抖音", "wechat" to "微信", "toutiao" to "今日头条", "kuaishou" to "快手", "other" to "其他应用")

/**
 * The reading status with its action, then one switch per platform: a platform in [selected] is
 * one where point reading is off. The switches can be used only while point reading is on.
 */
@Composable
private fun PageContent(
    onOpenTutorial: () -> Unit,
    onPrimaryAction: () -> Unit,
    hintText: String,
    appEnabled: Boolean,
    description: String,
    selected: Set<*>,
    onAppEnabledChange: (Any?, Any?) -> Unit,
) {
    Text(hintText)
    Button(onClick = onPrimaryAction) { Text(description) }
    section("点读应用", "APPS") {
        toggleGroupCard {
            SettingsBackupCodec.sourcePlatforms.forEachIndexed { index, appId ->
                if (index > 0) GroupDivider()
                ToggleRow(
                    title = platformNames[appId] ?: appId,
                    checked = appId !in selected,
                    onCheckedChange = { onAppEnabledChange(appId, it) },
                    enabled = appEnabled,
                )
            }
        }
    }
}
