/*
 * Builds a real update repository over a fixed configuration, wraps it in UpdateViewModel, and
 * composes ValmetiaNewApp with the model's state and callbacks after marking every first-run step
 * done. The main looper's clock is advanced so the app runs its own check and the dialog opens;
 * then the update button is clicked and the test polls until the model reports FAILED. Dialogs sit
 * in windows of their own, so nodes reads every attached window and not only the activity's.
 * SelectedImeShadow supplies the picked keyboard and is reset after each test.
 */
package app.ui3

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.ime.util.ValmetiaNewTheme
import app.settings.backup.SettingsRepository
import app.update.UpdateConfigParser
import app.update.UpdateStatus
import app.settings.backup.Gender
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import com.valmetia.newime.app.SelectedImeShadow
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.valmetia.newime.app.UpdateViewModel
import com.valmetia.newime.app.ValmetiaNewApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Once the first-run pages are done the app checks for an update by itself; its dialog offers the configured version, its button starts the download, a failed one says so. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class UpdateDialogTest {
    private lateinit var activity: ComponentActivity

    /**
     * Flat depth-first list of the view and all its descendants.
     */
    private fun views(view: View = activity.window.decorView): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Every window's views: the page and the dialogs above it. */
    @Suppress("UNCHECKED_CAST")
    private fun nodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // Reflection reads WindowManagerGlobal's private mViews list, the root view of each window
        // added in this process, because a dialog's content is not under the activity's decor
        // view.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        // The list is copied before iterating, and only the Compose roots among all views are
        // walked.
        return windows.toList().flatMap { views(it) }.filterIsInstance<ViewRootForTest>().flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun texts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    @After
    fun clearSelectedIme() {
        // The selected keyboard is static state, so it is cleared so that no later test inherits
        // it.
        SelectedImeShadow.current = null
    }

    @Test
    fun automaticCheckOffersTheNewerVersionAndItsDownloadFailureShows() {
        val app = RuntimeEnvironment.getApplication()
        // A latestVersionCode of Int.MAX_VALUE is higher than any installed version code, so the
        // check always offers it.
        val config = UpdateConfigParser.parse(
            """{"latestVersionCode":${Int.MAX_VALUE},"latestVersionName":"9.0","updateLevel":3,"official":{"apkUrl":"https://localhost:1/client.apk","sha256":"${"0".repeat(64)}","signatureSha256":"${"a".repeat(64)}"}}""",
        )
        // The repository's config source returns the same parsed configuration on every check.
        val repository = update.AppUpdateRepository(app) { config }
        val model = UpdateViewModel(repository::check, repository::startUpdate)
        val settings = SettingsRepository(app)
        // The first-run pages are done: privacy, gender, the keyboard enabled and picked.
        settings.setPrivacyAgreementAccepted(true)
        settings.setGenderPreference(Gender.MALE)
        val ime = InputMethodInfo(app.packageName, "com.valmetia.newime.app.ComposeImeService", "ime", null)
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
        // The shadow reports this keyboard as the one currently picked.
        SelectedImeShadow.current = ime
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val state by model.uiState.collectAsState()
            ValmetiaNewTheme {
                ValmetiaNewApp(
                    settings, {}, {}, updateState = state, onStartUpdate = model::startUpdate,
                    onDismissUpdate = model::dismissDialog, onUpdateNoticeShown = model::consumeNotice,
                    onUpdateChecksEnabledChange = model::setUpdateCheckEnabled, onAutomaticUpdateCheck = model::requestAutomaticCheck,
                )
            }
        }
        // The app checks by itself; a forced update's dialog opens without asking.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(3))
        // The failure message lists every text found, to show what was on screen instead.
        assertTrue(texts().toString(), "发现新版本" in texts() && "V9.0" in texts())
        // Climbs from the matched text node to the nearest node that carries a click action.
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        clickable(nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "去更新" })!!
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Polls for at most ten seconds, idling the main looper each round so state posted from
        // the download reaches the model.
        val deadline = System.currentTimeMillis() + 10_000
        while (model.uiState.value.actionStage != UpdateStatus.FAILED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        // One more idle lets the FAILED state recompose into the dialog's text before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals(UpdateStatus.FAILED, model.uiState.value.actionStage)
        assertTrue(texts().toString(), "更新包下载失败，请重试" in texts())
    }
}
