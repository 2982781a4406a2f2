/*
 * Opens the member purchase overlay in a plain ComponentActivity against a local backend started
 * for each test, and follows its promo video through AppUtils2.sharedHolder. ShadowMediaPlayer is
 * primed per data source: registered media info lets preparation succeed, and a registered
 * exception makes it fail. The tests drive the activity lifecycle and the overlay's reload action.
 * They read the screen by walking the Compose semantics trees under the window's decor view.
 */
package app.member

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.action.AppUtils2
import app.ime.util.ValmetiaNewTheme
import app.remote.BackendSupport
import backend.LocalBackend
import com.valmetia.newime.app.MemberPurchaseOverlay
import com.valmetia.newime.app.ValmetiaNewApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.io.IOException

/** The member overlay's promo video (the server's member page names it), on the running app. */
@RunWith(RobolectricTestRunner::class)
class MemberPromoVideoTest {
    private lateinit var server: LocalBackend

    @Before fun startServer() { server = LocalBackend.startDefault() }

    @After fun stopServer() = server.stop()

    /**
     * Gathers every unmerged semantics node from each Compose root under the view, descending
     * through plain ViewGroups. Views that are neither contribute nothing. Unmerged nodes keep
     * each text on its own node, so a label inside a clickable row is still found.
     */
    private fun nodes(view: View): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Joins each node's text list into one string and drops nodes that have no text.
     */
    private fun texts(view: View) = nodes(view).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    /**
     * Polls up to 500 times. It drains the main looper before each check and sleeps 20 ms after
     * each miss, so it waits about ten seconds before failing.
     */
    private fun await(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * The key under which the shadow media info and the exception are registered; the overlay's
     * player must open this source to match them.
     */
    private val videoUrl = DataSource.toDataSource("https://content.example/files/member-video.mp4")

    /**
     * Wires the network to the local backend, accepts privacy and starts the privacy runtime
     * before composing the overlay. It then waits for a plan label, which shows that the page has
     * loaded.
     */
    private fun openMemberPage(): ActivityController<ComponentActivity> {
        val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        BackendSupport.wireNetwork(app)
        app.userSettingsRepository.setPrivacyAgreementAccepted(true)
        app.startPrivacyRuntime()
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        controller.get().setContent { ValmetiaNewTheme { MemberPurchaseOverlay(onClose = {}) } }
        await { "月度会员" in texts(controller.get().window.decorView) }
        return controller
    }

    @Test
    fun thePagesVideoPlaysPausesOnStopAndIsReleasedWhenThePageGoes() {
        // The device can play the server's video (ten seconds, prepared at once).
        ShadowMediaPlayer.addMediaInfo(videoUrl, ShadowMediaPlayer.MediaInfo(10_000, 0))
        val controller = openMemberPage()
        // STARTED means the shadow player was prepared from the registered media info and playback
        // began.
        await { AppUtils2.sharedHolder?.mediaPlayer?.let { shadowOf(it).state } == State.STARTED }
        val video = AppUtils2.sharedHolder!!
        val player = video.mediaPlayer!!
        assertEquals("https://content.example/files/member-video.mp4", video.url)

        // Stopping must only pause the player and keep it, so the same player object is checked
        // afterwards.
        controller.pause().stop()
        ShadowLooper.idleMainLooper()
        assertEquals(State.PAUSED, shadowOf(player).state)

        // Destroying the page releases the holder, ends the player and clears the shared
        // reference.
        controller.destroy()
        ShadowLooper.idleMainLooper()
        assertTrue(video.released)
        assertEquals(State.END, shadowOf(player).state)
        assertNull(AppUtils2.sharedHolder)
    }

    @Test
    fun aVideoThatFailsToLoadOffersItsReloadWhichPlaysItWithANewPlayer() {
        // Preparing this source throws, so the overlay shows its reload label and releases the
        // failed holder.
        ShadowMediaPlayer.addException(videoUrl, IOException("no network"))
        val controller = openMemberPage()
        val reload = "视频加载失败，重新加载"
        await { reload in texts(controller.get().window.decorView) }
        val failed = AppUtils2.sharedHolder!!
        assertTrue(failed.released)

        // Clears the registered exception before registering playable media; otherwise the reload
        // would fail again.
        ShadowMediaPlayer.resetStaticState()
        ShadowMediaPlayer.addMediaInfo(videoUrl, ShadowMediaPlayer.MediaInfo(10_000, 0))
        // Climbs from the text node to its nearest ancestor with a click action, since the label
        // itself need not carry one.
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val text = nodes(controller.get().window.decorView).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == reload }
        clickable(text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        await { AppUtils2.sharedHolder?.mediaPlayer?.let { shadowOf(it).state } == State.STARTED }
        // A reload builds a new holder and does not reuse the released one.
        assertTrue(AppUtils2.sharedHolder !== failed)
        assertFalse(reload in texts(controller.get().window.decorView))
        controller.destroy()
    }
}
