/*
 * Gives keyboard tests a real ComposeImeService whose input view sits under an EditText in one
 * Robolectric activity and is bound to that field's input connection. Tests call show() first,
 * because it sets the controller, service, field and keyboard that every other helper reads.
 * Interaction goes through the compose semantics tree under the keyboard view: nodes() lays it out
 * and walks it, tap() and tapDescribed() fire click actions, and raw MotionEvents reach the
 * handwriting pad and the space key. After each action, settle() drains both the engine executor
 * and the main looper, and waitFor() repeats that until a condition holds.
 */
package com.valmetia.newime.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.settings.backup.UserSettings
import java.util.concurrent.TimeUnit
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

/**
 * The keyboard tests' set-up: the service's input view below a text field in one window (as the IME window sits below
 * the app), bound to the field's input connection, and the keys found and tapped through the compose semantics.
 */
abstract class KeyboardHarness {
    protected lateinit var controller: ServiceController<ComposeImeService>
    protected lateinit var service: ComposeImeService
    protected lateinit var field: EditText
    protected lateinit var keyboard: View

    /**
     * The keyboard is put in the window before the field takes focus, and the field's connection
     * is bound and started before onStartInputView, so the service writes into this field.
     */
    protected fun show(configure: EditText.() -> Unit = {}) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // configure runs on the field before it is attached and focused.
        field = EditText(activity).apply(configure)
        // The field fills this EditorInfo in onCreateInputConnection, and the same object then
        // goes to both startInput and onStartInputView.
        val info = EditorInfo()
        controller = Robolectric.buildService(ComposeImeService::class.java).create()
        service = controller.get()
        keyboard = service.onCreateInputView()
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(field)
            addView(keyboard)
        })
        field.requestFocus()
        val connection = field.onCreateInputConnection(info)
        val method = service.onCreateInputMethodInterface() as InputMethod
        method.bindInput(InputBinding(connection, null, 0, 0))
        method.startInput(connection, info)
        service.onStartInputView(info, false)
        settle()
    }

    @After
    fun destroy() {
        // Guarded because a test can fail before show() has created the service.
        if (::controller.isInitialized) controller.destroy()
    }

    protected fun settle() {
        // Three rounds, because engine work can post to the main looper and main-looper work can
        // submit more engine work. Each round waits for the executor's queue through an empty
        // task, then runs whatever was posted.
        repeat(3) {
            service.engineExecutor.submit {}.get()
            ShadowLooper.idleMainLooper()
        }
    }

    protected fun root(): ViewRootForTest {
        // Depth-first search of the keyboard's view tree for the compose root.
        fun find(view: View): ViewRootForTest? = when (view) {
            is ViewRootForTest -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(keyboard) ?: error("no compose view")
    }

    protected fun nodes(): List<SemanticsNode> {
        val root = root()
        // Lazy lists compose their items when laid out, as the compose test rule does before reading.
        root.measureAndLayoutForTest()
        // Pre-order walk, so parents precede their children and first() matches follow tree order.
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return walk(root.semanticsOwner.rootSemanticsNode)
    }

    protected fun labels() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    protected fun described(description: String) =
        nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }

    /** Taps the key with this label, or else the control with this description. */
    protected fun tap(label: String) {
        // Text must match exactly once its parts are joined, while the description fallback
        // accepts any description containing the label.
        val node = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
            ?: described(label) ?: error("no key '$label' in ${labels()}")
        // Invoking the click action directly skips touch dispatch, and settle() then lets the
        // result reach the field.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    protected fun tapDescribed(description: String) {
        // Throws a NullPointerException when no node has this description.
        described(description)!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** The space key's bounds: the first commit's hold-to-talk key draws an icon and no label, so it is found between its neighbours. */
    protected fun spaceKey(): androidx.compose.ui.geometry.Rect {
        // Returns the bounds for the first label in the list that is present, and firstNotNullOf
        // throws if none is.
        fun key(vararg labels: String) = labels.firstNotNullOf { label ->
            nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }?.boundsInRoot
        }
        // The neighbours differ by layout, so several possible labels are tried on each side.
        val left = key("，", ",", "123")
        val right = key("。", ".", "中/英", "英/中", "半/全")
        // The space key is taken as the gap from the left key's right edge to the right key's left
        // edge, at the left key's height.
        return androidx.compose.ui.geometry.Rect(left.right, left.top, right.left, left.bottom)
    }

    /** A finger goes down on (or lifts from) the space key. */
    protected fun touchSpace(action: Int) {
        val at = spaceKey().center
        val time = SystemClock.uptimeMillis()
        // Sent straight to the compose root view at the key's center, with a single pointer and no
        // meta state.
        root().view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.x, at.y, 0))
        // Three idles let the work posted by the touch run before the caller continues.
        repeat(3) { ShadowLooper.idleMainLooper() }
    }

    protected fun tapSpace() {
        touchSpace(MotionEvent.ACTION_DOWN)
        touchSpace(MotionEvent.ACTION_UP)
        settle()
    }

    /** Draws a horizontal stroke (一) on the handwriting pad (from a tenth of its width, 11 points step widths apart) and waits out the pause before recognition. */
    protected fun writeOne(step: Float = 0.08f) {
        val pad = described("手写区")!!.boundsInRoot
        val view = root().view
        // With the default step, the 11 points run from 10% to 90% of the pad's width (0.1 + 0.08
        // × 10 = 0.9).
        val xs = (0..10).map { pad.left + pad.width * (0.1f + step * it) }
        var time = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            time += 16
            // The first point presses, the last lifts, and the nine points in between are moves.
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xs.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, pad.center.y, 0))
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        // The pause before recognition is a coroutine delay, timed on the real clock.
        Thread.sleep(UserSettings().handwritingRecognitionMs + 300L)
        // Then runs what the delay posted and lets the engine finish its work.
        ShadowLooper.idleMainLooper()
        settle()
    }

    /** A solid magenta PNG. */
    protected fun magentaPng() = java.io.ByteArrayOutputStream().also { out ->
        val picture = java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB)
        // Every pixel of the 64×32 image gets the same color.
        for (x in 0 until 64) for (y in 0 until 32) picture.setRGB(x, y, 0xFF00FF)
        javax.imageio.ImageIO.write(picture, "png", out)
    }.toByteArray()

    /** The keyboard's pixel at (x, y), as it draws. */
    protected fun pixel(x: Int, y: Int): Int {
        // createBitmap rejects a zero width or height, so the keyboard needs a laid-out, non-zero
        // size.
        val drawn = android.graphics.Bitmap.createBitmap(keyboard.width, keyboard.height, android.graphics.Bitmap.Config.ARGB_8888)
        keyboard.draw(android.graphics.Canvas(drawn))
        return drawn.getPixel(x, y)
    }

    /** Installs the skin "ocean" (keys #102030 on #223344) with the given extra skin.json fields and files. */
    protected fun installOceanSkin(skinExtra: String = "", assets: Map<String, ByteArray> = emptyMap()) {
        // The same key style serves the base, function and accent keys.
        val style = """{"backgroundColor":"#FFFFFF","backgroundOpacity":1,"textColor":"#102030","radiusDp":6,"borderColor":"#DDDDDD","borderWidthDp":0,"shadowColor":"#000000","shadowOpacity":0.2,"shadowElevationDp":1,"pressedOverlayColor":"#000000","pressedOverlayOpacity":0.1}"""
        // skinExtra is spliced in just before skin.json's closing brace, so it must begin with a
        // comma. The given assets are added after the defaults and replace any default with the
        // same path.
        val files = mapOf(
            "skin.json" to """{"surfaces":{"keyboard":{"color":"#223344"},"voice":{"inheritKeyboard":true,"color":"#223344"}},
                "typography":{"sizePercent":100,"weight":400,"italic":false,"letterSpacingSp":0},
                "keyStyles":{"base":$style,"function":$style,"accent":$style},
                "layout":{"keyboardHeightPercent":100,"keyInsetHorizontalDp":3,"keyInsetVerticalDp":4}$skinExtra}""".toByteArray(),
            "assets/preview.webp" to byteArrayOf(1, 2, 3),
        ) + assets
        // Produces lowercase hex SHA-256, two digits per byte.
        val sha = { bytes: ByteArray -> java.security.MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) } }
        // Each packaged file gets a manifest entry with its size and digest, but manifest.json
        // itself is not listed.
        val digests = files.entries.joinToString(",") { (path, bytes) ->
            """{"path":"$path","mime":"application/octet-stream","size":${bytes.size},"sha256":"${sha(bytes)}"}"""
        }
        val manifest = """{"formatVersion":1,"skinApi":5,"id":"ocean","name":"Ocean","author":"tester","versionCode":1,"versionName":"1.0","minAppVersionCode":0,"entry":"skin.json","preview":"assets/preview.webp","files":[$digests]}"""
        val file = java.io.File(service.cacheDir, "ocean.oes")
        java.util.zip.ZipOutputStream(file.outputStream()).use { zip ->
            (files + ("manifest.json" to manifest.toByteArray())).forEach { (path, bytes) ->
                zip.putNextEntry(java.util.zip.ZipEntry(path))
                zip.write(bytes)
                zip.closeEntry()
            }
        }
        // Blocks the test until the package store is ready and the install has run.
        kotlinx.coroutines.runBlocking {
            service.skinPackageStore.ready.await()
            app.skin.SkinInstaller(service, app.skin.PackageStore(service, service.skinPackageStore))
                .installOnDispatcher(app.skin.DownloadedFile(file, null))
        }
    }

    protected fun waitFor(tries: Int = 200, condition: () -> Boolean) {
        // Each try settles first, so the condition sees finished engine and looper work. With the
        // default 200 tries, the sleeps add up to 5 s on top of settling.
        repeat(tries) {
            settle()
            if (condition()) return
            Thread.sleep(25)
        }
        // The failure message shows the keyboard's labels and the AI reply state, to show where
        // the wait got stuck.
        error("timed out; keyboard shows ${labels()}; AI reply ${service.aiReplyState.value}")
    }
}
