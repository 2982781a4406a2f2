/*
 * Renders one of two screen bodies behind a four-argument lambda, taking the Composer from p3 and
 * running the content through composeWith. Kind 0 draws one page of phrase groups, picked from the
 * stored list by the index in p2, with an error message and retry button on top when the UI state
 * has one. Any other kind builds the settings screen: it installs a back handler, creates eight
 * navigation callbacks remembered per NavHostController, and passes them with the menu list to
 * SettingsRoute. The stored fields are untyped, so each kind casts them to the types its
 * constructor's caller must supply.
 */
package app.home.state

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import app.config2.NordeVexAppConfig
import app.config2.PhraseGroupConfig
import app.ui.TextStyles
import app.ui.settings.SettingsRoute
import app.ui3.PageCloseAction
import app.ui3.SettingsNavigation
import app.ui3.ShouldHandleImeEntryBackRef

/**
 * 四参数界面内容 lambda 适配器：短语分页内容与设置页导航内容。
 */
class ScreenContentFunction(
    val source: Any?,
    val subject: Any?,
    val handler: Any?,
    val action: Any?,
    val kind: Int,
) : (Any?, Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = when (kind) {
        0 -> {
            val groups = source as List<PhraseGroupConfig>
            // p2 is the page index; a value outside 0 until groups.size throws
            // IndexOutOfBoundsException.
            val group = groups[p2 as Int]
            val state = subject as HomeUiState
            val onConfirm = handler as (PhraseGroupConfig) -> Unit
            val onRetry = action as () -> Unit
            composeWith(p3 as Composer) {
                // Scrolls vertically so a long group fits, with 12 dp gaps between the error text,
                // retry button and group.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 15.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // With no phraseError only the group is shown; with one, the message and a
                    // retry button calling onRetry sit above it.
                    state.phraseError?.let { message ->
                        Text(
                            text = message,
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 18.sp,
                            style = TextStyles.textStyle(18.sp),
                        )
                        AttemptManager.ActionButton("重试", onRetry)
                    }
                    AttemptManager.PhraseGroup(
                        group,
                        onConfirm,
                        Modifier.fillMaxWidth(),
                    )
                }
            }
        }

        else -> composeWith(p3 as Composer) {
            val active = (source as ShouldHandleImeEntryBackRef).invoke("settings") as Boolean
            val closeAction = subject as PageCloseAction
            // System back is intercepted only while the check for "settings" returns true, and
            // then runs closeAction.
            BackHandler(active, closeAction)
            val navigation = handler as NordeVexAppConfig
            val controller = action as NavHostController
            // Keyed on controller, so the eight SettingsNavigation instances survive recomposition
            // and are rebuilt only when a different controller arrives. They differ only by the
            // integer passed, and SettingsRoute takes them by position, so their order matters.
            val openSettingsHome = remember(controller) { SettingsNavigation(controller, 1) }
            val openSkinManager = remember(controller) { SettingsNavigation(controller, 2) }
            val openLocation = remember(controller) { SettingsNavigation(controller, 3) }
            val openBackup = remember(controller) { SettingsNavigation(controller, 4) }
            val openVibration = remember(controller) { SettingsNavigation(controller, 5) }
            val openNotes = remember(controller) { SettingsNavigation(controller, 6) }
            val openInputContact = remember(controller) { SettingsNavigation(controller, 7) }
            val openAbout = remember(controller) { SettingsNavigation(controller, 8) }
            SettingsRoute(
                closeAction,
                navigation.settingsMenus,
                openSettingsHome,
                openSkinManager,
                openLocation,
                openBackup,
                openVibration,
                openNotes,
                openInputContact,
                openAbout,
                null,
            )
        }
    }

    /** 在容器传入的 Composer 上执行 Composable 内容。 */
    @Suppress("UNCHECKED_CAST")
    private fun composeWith(composer: Composer, content: @Composable () -> Unit) {
        (content as (Composer, Int) -> Unit).invoke(composer, 0)
    }
}
