/*
 * Checks that InstallUpdatePermissionActivity refuses a staged package once install permission is
 * granted. Both tests write a three-byte file at the update path for version 2 and start the
 * activity with expected hash extras that the test expects the hash check to reject. Each test
 * then waits for the activity to finish with the same toast. The two tests reach that point by
 * different routes. One restores saved state marking the settings page as opened, grants
 * permission after setup and cycles pause and resume. The other grants permission first and clicks
 * the compose button, found through the semantics tree.
 */
package com.valmetia.newime.app.update

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.io.closeable.updateApkFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InstallUpdatePermissionActivityTest {
    @Test
    fun afterGrantingTheStagedPackageIsCheckedAgainAndAWrongOneRefused() {
        val app = RuntimeEnvironment.getApplication()
        // updateApkFile returns a nullable File for the version code; its parent directory is
        // created first so the write succeeds.
        updateApkFile(app.cacheDir, 2)!!.apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val intent = Intent(app, InstallUpdatePermissionActivity::class.java)
            .putExtra("targetVersionCode", 2L).putExtra("sha256", "0".repeat(64)).putExtra("signatureSha256", "a".repeat(64))
        // The user went to the system page to allow installs from this app (the page was recreated
        // meanwhile), grants it and comes back.
        val state = android.os.Bundle().apply { putBoolean("settingsOpened", true) }
        // The bundle is passed to setup as saved instance state, standing for an activity
        // recreated while the user was on the settings page.
        val resumed = Robolectric.buildActivity(InstallUpdatePermissionActivity::class.java, intent).setup(state)
        // Permission is granted only after setup, so it first becomes visible to the activity on
        // the resume below.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Pausing then resuming is the return from the settings page that triggers the check.
        resumed.pause().resume()
        // Polls for up to 5 seconds, sleeping 20 ms and draining the main looper, because the
        // check finishes asynchronously.
        val deadline = System.currentTimeMillis() + 5_000
        while (!resumed.get().isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(resumed.get().isFinishing)
        assertEquals("\u66f4\u65b0\u5305 SHA256 \u6821\u9a8c\u5931\u8d25", ShadowToast.getTextOfLatestToast())
        // Asserts that no install (ACTION_VIEW) intent was started; takeIf turns any other started
        // intent into null.
        assertEquals(null, shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW })
        // The refused package is not left behind.
        assertEquals(false, updateApkFile(app.cacheDir, 2)!!.exists())
    }

    @Test
    fun withInstallsAlreadyAllowedTheButtonChecksThePackage() {
        val app = RuntimeEnvironment.getApplication()
        updateApkFile(app.cacheDir, 2)!!.apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val intent = Intent(app, InstallUpdatePermissionActivity::class.java)
            .putExtra("targetVersionCode", 2L).putExtra("sha256", "0".repeat(64)).putExtra("signatureSha256", "a".repeat(64))
        val activity = Robolectric.buildActivity(InstallUpdatePermissionActivity::class.java, intent).setup().get()
        // Walks the view tree, and for each compose root collects the unmerged semantics nodes
        // level by level. generateSequence maps each level to its children's list and stops at the
        // first empty level; flatten then yields every node.
        fun nodes(view: View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { it.flatMap(SemanticsNode::children).ifEmpty { null } }.flatten().toList()
            is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
        // The first node whose joined Text equals the button label; first throws if no node has
        // it.
        var button: SemanticsNode? = nodes(activity.window.decorView).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "\u53bb\u6388\u6743" }
        // The text node itself may carry no click action, so the loop climbs parents until one has
        // OnClick; reaching a null parent fails at button!!.
        while (SemanticsActions.OnClick !in button!!.config) button = button.parent
        // Invokes the click action directly instead of dispatching touch events.
        button.config[SemanticsActions.OnClick].action!!.invoke()
        val deadline = System.currentTimeMillis() + 5_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(activity.isFinishing)
        assertEquals("\u66f4\u65b0\u5305 SHA256 \u6821\u9a8c\u5931\u8d25", ShadowToast.getTextOfLatestToast())
    }
}
