/*
 * Drives the photo-reading screen under Robolectric by walking Compose semantics trees directly.
 * roots() reads every attached window's root view by reflection. nodes() flattens each Compose
 * root into its unmerged semantics nodes, and texts() collects their text. waitFor() advances the
 * main looper in 50 ms steps until a condition holds, and tap() waits for a label and then invokes
 * the click action of its nearest clickable ancestor. photo() draws black text lines on a white
 * PNG in the cache directory and returns its file URI, which the tests hand back as the picker's
 * result.
 */
package com.valmetia.newime.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.remote.BackendSupport
import app.ui3.RecomposeModifier0
import app.start.Screens
import backend.LocalBackend
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/** Photo reading: a picked picture of printed text is refused without trial or membership, then read once membership is granted. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoReadActivityTest {
    /** Every window's root, the dialogs' included. */
    private fun roots(): List<View> {
        // Reads the private mViews list of WindowManagerGlobal by reflection, so windows of their
        // own such as dialogs are searched too, and not only the activity's decor view. Entries
        // that are not Views are dropped by filterIsInstance.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>).filterIsInstance<View>()
    }

    /**
     * Recursive descent through the view tree. A Compose root (ViewRootForTest) yields its whole
     * unmerged semantics tree in pre-order, a ViewGroup yields its children's results joined
     * together, and any other view yields nothing.
     */
    private fun nodes(view: View): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // Unmerged, so a button's label stays its own node; tap() then climbs from it to the
        // clickable parent.
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Joins the annotated strings of the Text property. The result is null when the node has no
     * text, so texts() skips that node through mapNotNull.
     */
    private fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("")

    private fun texts() = roots().flatMap(::nodes).mapNotNull(::text)

    /**
     * Polls up to 400 times. Each pass advances the looper by 50 ms and then sleeps 50 ms of real
     * time, which gives about 20 s of looper time and 20 s of wall time before the test fails with
     * the texts on screen.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            // Coroutine delays on the main thread wait for the looper's clock, so it moves along.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (condition()) return
            // The real sleep gives work off the main thread time to finish and post back.
            Thread.sleep(50)
        }
        throw AssertionError("$what never showed; the screen shows ${texts()}")
    }

    private fun tap(label: String) {
        waitFor(label) { label in texts() }
        // Takes the first node whose text matches exactly; when several windows show the label,
        // the earliest root wins.
        val node = roots().flatMap(::nodes).first { text(it) == label }
        // Climbs parent links until a node carries OnClick, because a text node is often a child
        // of the clickable element. first() throws if no ancestor is clickable.
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Runs the work the click posted before the caller checks for its result.
        ShadowLooper.idleMainLooper()
    }

    private fun photo(vararg lines: String): Uri {
        // The height grows by 80 px per line plus a 120 px margin. For two lines the bitmap is 900
        // x 280, with baselines at y = 100 and y = 180.
        val bitmap = Bitmap.createBitmap(900, 120 + 80 * lines.size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 48f }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 40f, 100f + 80f * i, paint) }
        // Uses a fixed name, so every call overwrites the same file.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "page.png")
        // Lossless PNG at quality 100 keeps the drawn text unblurred.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun aPickedPictureIsReadOnlyWithMembershipThenItsLinesAreShownAndSpoken() {
        // Starts a local backend and stops it in finally.
        val server = LocalBackend.startDefault()
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        try {
            // Registers the default locale as available in the speech shadow, so the screen's
            // language setup finds it.
            ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
            BackendSupport.startAcceptedRuntime(application)
            val page = Robolectric.buildActivity(PhotoReadActivity::class.java).setup()
            val activity = page.get()
            // Completes the engine's initialisation by hand with SUCCESS. The safe call does
            // nothing if no engine was created.
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener?.onInit(TextToSpeech.SUCCESS) }

            tap("从相册选择")
            // The album option launches an activity for a result. Its intent is reused so that
            // receiveResult matches the pending request.
            val picker = shadowOf(activity).nextStartedActivityForResult
            // Returns a rendered two-line page as the data URI of the picked image.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo("Reading aloud is easy", "Second line of text")))
            // The preview image is found by its content description, because it has no text.
            waitFor("the picture") { roots().flatMap(::nodes).any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("待识别图片") } }
            // The start's guest session arrives on its own; the check is made once it is there.
            waitFor("the guest session") { activity.authRepository.sessionState.value.token.isNotEmpty() }
            // This first attempt, made without membership, must be refused.
            tap("识别")
            waitFor("the membership refusal") { "开通会员后可使用拍照朗读" in texts() }

            // The test's own call: the server grants this account membership.
            server.accountOf(activity.authRepository.sessionState.value.token)!!.vipEndSeconds = System.currentTimeMillis() / 1000 + 86_400
            // Closes the refusal before the retry.
            tap("好的")
            tap("识别")
            // The recognised lines are expected in drawn order, joined by a newline.
            val lines = "Reading aloud is easy\nSecond line of text"
            waitFor("the recognised lines") { lines in texts() }
            assertTrue("识别结果" in texts())
            // The same joined text must be the last text handed to the speech engine.
            assertEquals(lines, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
            Screens.close(page)
        } finally {
            // Undoes the runtime start, even when the test fails, so the next test begins without
            // the privacy runtime.
            application.revokePrivacyRuntime()
            server.stop()
        }
    }

    @Test
    fun theSourceDialogAndThePreviewPageAreAnnounced() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        // Only the privacy agreement is set here; this test starts no backend.
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        (application.generatedComponent() as RecomposeModifier0).appConfigRepositoryProvider.get().rawConfigFlow.value =
            mapOf("IME_APP_ANNOUNCEMENT" to """{"global":{"enabled":true}}""")
        // Built after the config injection above turns announcements on globally, so the source
        // dialog's spoken prompt plays as soon as the screen starts.
        val page = Robolectric.buildActivity(PhotoReadActivity::class.java).setup()
        // Taken right after setup, so this is the engine the activity created.
        val voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        voice.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Matches with contains, since the announcement may carry more than this phrase.
        waitFor("the source dialog's announcement") { voice.lastSpokenText?.contains("请选择拍照或从相册选择图片") == true }
        tap("从相册选择")
        val picker = shadowOf(page.get()).nextStartedActivityForResult
        shadowOf(page.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo("Text")))
        // Picking an image moves to the preview page, whose own announcement replaces the last
        // spoken text.
        waitFor("the preview page's announcement") { voice.lastSpokenText?.contains("可重拍或旋转图片") == true }
        Screens.close(page)
    }

    @Test
    fun theCameraScreenWritesThroughTheFileProviderAndWithoutABackCameraPointsToTheAlbum() {
        val application = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(PhotoReadActivity::class.java).setup()
        val activity = page.get()
        // Calls the activity's camera entry directly and skips the source dialog.
        activity.launchCamera()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PhotoReadCameraActivity::class.java.name, camera.component!!.className)
        // A content URI shows that the capture target is handed out through a FileProvider and not
        // as a file path.
        assertEquals("content", camera.data!!.scheme)
        // The permission is granted so the camera screen gets past its permission request. The
        // test environment offers no back camera, so the screen then gives up.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val cameraPage = Robolectric.buildActivity(PhotoReadCameraActivity::class.java, camera).setup()
        // With no back camera, the screen finishes itself at once and leaves a toast that points
        // to the album.
        assertTrue(cameraPage.get().isFinishing)
        assertEquals("后置相机不可用，可从相册选择图片", ShadowToast.getTextOfLatestToast())
        Screens.close(cameraPage)
        Screens.close(page)
    }

    @Test
    fun aSecondPhotoReplacesTheFirstAndDeletesItsFile() {
        val page = Robolectric.buildActivity(PhotoReadActivity::class.java).setup()
        val activity = page.get()
        // The capture file is handed over as launchCamera does, past FileProvider, whose roots stay those of the first test run.
        val captures = List(2) {
            // Each of the two passes creates a temp capture, marks it pending and launches the
            // camera. It then returns RESULT_OK with an empty intent, so the activity takes the
            // pending file as the new photo.
            File.createTempFile("photo-read-", ".jpg", activity.cacheDir).also {
                activity.pendingCameraFile = it
                activity.cameraLauncher.launch(Intent(activity, PhotoReadCameraActivity::class.java))
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            }
        }
        // The first capture is deleted when the second replaces it, and the second stays as the
        // current photo.
        assertEquals(listOf(false, true), captures.map(File::exists))
        Screens.close(page)
    }

    @Test
    fun aRefusedCameraPermissionLeadsToTheAppsPermissionSettings() {
        // The content URI fills the data slot the camera screen reads as its capture target.
        val camera = Intent(RuntimeEnvironment.getApplication(), PhotoReadCameraActivity::class.java).setData(Uri.parse("content://photo/page.jpg"))
        val page = Robolectric.buildActivity(PhotoReadCameraActivity::class.java, camera).setup()
        val screen = page.get()
        // The permission request the screen made during setup, answered below as denied.
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        // Tapping the settings option must open the app's details settings page.
        tap("去设置")
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivityForResult.intent.action)
        // The permission prompt is gone after the tap, and the screen itself stays open.
        assertTrue("开启相机权限" !in texts())
        assertEquals(false, screen.isFinishing)
        Screens.close(page)
    }
}
