/*
 * Each test composes one first-run screen inside a fresh ComponentActivity through show, then acts
 * on it through the Compose semantics tree: texts lists every node's text, and tap finds a node by
 * its exact text and invokes the click action of the nearest clickable node at or above it. The
 * main looper is idled after composing and after every tap, so recomposition and started
 * activities settle before the assertions. The settings guide test builds SettingsGuideActivity
 * itself and reassigns activity, so nodes reads that window instead.
 */
package app.ui3

import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.action.getImeStatus
import app.config2.SetupCopy
import app.ime.util.ValmetiaNewTheme
import app.settings.backup.Gender
import com.valmetia.newime.app.SettingsGuideActivity
import feature.mine.ui.GenderPreferenceScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The first-run pages: privacy agreement, gender choice, keyboard setup, the settings guide and the bottom bar. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingScreensTest {
    /**
     * Holds the window that nodes walks; show replaces it, and the guide test points it at the
     * guide activity.
     */
    private lateinit var activity: ComponentActivity

    /**
     * Builds a new activity on every call and wraps the content in the app theme before idling the
     * looper.
     */
    private fun show(content: @Composable () -> Unit) {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ValmetiaNewTheme(content) }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Depth-first: a Compose root yields its whole unmerged semantics tree, a ViewGroup yields its
     * children's nodes in order, and any other view yields nothing.
     */
    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    private fun texts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    /**
     * The first node whose joined text equals the label is chosen. Text nodes often carry no click
     * action themselves, so clickable climbs through parents until one does; the !! fails the test
     * when the label or a clickable ancestor is missing.
     */
    private fun tap(label: String) {
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun genderChoiceSavesOnlyAPickedGenderAndSkipSavesUnknown() {
        val saved = mutableListOf<Gender>()
        show { GenderPreferenceScreen(initialPreference = Gender.UNKNOWN, onboarding = true, onSave = { saved += it }, pageCloseAction = {}) }
        // Saving before any gender is picked must record nothing.
        tap("保存设置")
        assertTrue(saved.isEmpty())
        tap("女")
        tap("保存设置")
        // Skip records UNKNOWN, so the list reads FEMALE, then UNKNOWN.
        tap("跳过")
        assertEquals(listOf(Gender.FEMALE, Gender.UNKNOWN), saved)
    }

    @Test
    fun setupOpensTheInputMethodSettingsWithTheGuideOnTop() {
        var completed = false
        show { SetupRoute(onSetupComplete = { completed = true }, autoPrompt = false, setupCopy = SetupCopy()) }
        // The second step's text is already shown before the first step is tapped.
        assertTrue(texts().contains("第二步 切换到快写输入法"))
        tap("第一步 启用快写输入法")
        val shadow = shadowOf(activity)
        // The most recent start comes first: the guide, started over the settings page.
        val guide = shadow.nextStartedActivity
        // The second read returns the earlier start: the system input-method settings page.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadow.nextStartedActivity.action)
        assertEquals(SettingsGuideActivity::class.java.name, guide.component!!.className)
        // The guide is told which settings page it sits over through the settings_guide_kind
        // extra.
        assertEquals("INPUT_METHOD", guide.getStringExtra("settings_guide_kind"))
        // Opening the settings must not report the setup as complete.
        assertFalse(completed)
    }

    @Test
    fun setupCountsOnlyThisAppsKeyboardAsEnabled() {
        val app = RuntimeEnvironment.getApplication()
        val imm = shadowOf(app.getSystemService(InputMethodManager::class.java))
        // Both enabled entries use this same service class name, so only the package decides
        // whether the keyboard counts.
        val service = "com.valmetia.newime.app.ComposeImeService"
        imm.setEnabledInputMethodInfoList(listOf(InputMethodInfo("other.app", service, "other", null)))
        // getImeStatus is checked directly before any screen is composed.
        assertFalse(getImeStatus(app).enabled)
        imm.setEnabledInputMethodInfoList(listOf(InputMethodInfo(app.packageName, service, "ime", null)))
        show { SetupRoute(onSetupComplete = {}, autoPrompt = false, setupCopy = SetupCopy()) }
        // The label must match exactly, including the double space and the check mark.
        assertTrue(texts().contains("第一步  快写输入法已启用  ✓"))
    }

    @Test
    fun settingsGuideClosesOnTapAndWithoutAKind() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, SettingsGuideActivity::class.java).putExtra("settings_guide_kind", "INPUT_METHOD")
        val guide = Robolectric.buildActivity(SettingsGuideActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        activity = guide
        // The first clickable node in tree order is taken as the scrim.
        val scrim = nodes().first { SemanticsActions.OnClick in it.config }
        scrim.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(guide.isFinishing)
        // An intent without the settings_guide_kind extra makes the activity finish during setup.
        val bare = Robolectric.buildActivity(SettingsGuideActivity::class.java, Intent(app, SettingsGuideActivity::class.java)).setup().get()
        assertTrue(bare.isFinishing)
    }
}
