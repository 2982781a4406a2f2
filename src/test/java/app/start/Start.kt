package app.start

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import androidx.activity.ComponentActivity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import device.MemoryKeyStoreProvider
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * The program's start outside the test suite (run by `mvn exec:exec`, see README): Robolectric is the Android host.
 * No argument: the Application from the manifest, then its LAUNCHER activity. `keyboard`: the input-method service
 * from the manifest bound to a plain text field. `reading`: the accessibility service from the manifest, connected.
 * Each prints the texts on screen and writes a PNG screenshot under target/. The local backend and the device's
 * keystore (stubs/) are in place before the app starts.
 */
object Start {
    const val APPLICATION = "com.valmetia.newime.app.ValmetiaNewApplication"

    @JvmStatic
    fun main(args: Array<String>) {
        val mode = args.firstOrNull() ?: "app"
        System.setProperty("start.mode", mode)
        val needed = listOf(APPLICATION) + when (mode) {
            "keyboard" -> listOf("com.valmetia.newime.app.ComposeImeService")
            "reading" -> listOf("com.valmetia.newime.app.PointReadingService")
            else -> listOf("com.valmetia.newime.app.MainActivity")
        }
        val missing = needed.filter { runCatching { Class.forName(it, false, Start::class.java.classLoader) }.isFailure }
        if (missing.isNotEmpty()) {
            System.err.println("Not in the build yet: ${missing.joinToString()}")
            exitProcess(2)
        }
        // The app's hosts are mapped to this local replacement backend by the JVM flags (pom.xml, backend.flags).
        val backend = backend.LocalBackend.startDefault()
        val result = JUnitCore.runClasses(Host::class.java)
        backend.stop()
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    class Host {
        companion object {
            /** The device's keystore, which the Android host lacks (stubs/device), in the host's sandbox before the app starts. */
            @JvmStatic @BeforeClass
            fun installKeyStore() = MemoryKeyStoreProvider.install()
        }

        @Test
        fun start() {
            when (System.getProperty("start.mode")) {
                "keyboard" -> keyboard()
                "reading" -> reading()
                else -> app()
            }
        }

        private fun app() {
            val context = RuntimeEnvironment.getApplication()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: error("no LAUNCHER activity in the manifest")
            // The LAUNCHER entry is an activity-alias: the class is its target activity.
            val target = context.packageManager.getActivityInfo(intent.component!!, 0).targetActivity ?: intent.component!!.className
            val activityClass = Class.forName(target).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            settle()
            show(activity.window.decorView, "start")
        }

        private fun keyboard() {
            val context = RuntimeEnvironment.getApplication()
            val info = context.packageManager.queryIntentServices(
                Intent("android.view.InputMethod").setPackage(context.packageName), PackageManager.GET_META_DATA
            ).first().serviceInfo
            val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            val field = EditText(host)
            val serviceClass = Class.forName(info.name).asSubclass(android.inputmethodservice.InputMethodService::class.java)
            val service = Robolectric.buildService(serviceClass).create().get()
            // The host's part: the input view sits below the field, as the method's window sits below the app's;
            // the system binds the method, hands it the field's connection and starts its input view.
            host.setContentView(LinearLayout(host).apply {
                orientation = LinearLayout.VERTICAL
                addView(field)
                addView(service.onCreateInputView())
            })
            field.requestFocus()
            val editorInfo = EditorInfo()
            val connection = field.onCreateInputConnection(editorInfo)
            val method = service.onCreateInputMethodInterface() as android.view.inputmethod.InputMethod
            method.bindInput(InputBinding(connection, null, 0, 0))
            method.startInput(connection, editorInfo)
            service.onStartInputView(editorInfo, false)
            settle()
            show(host.window.decorView, "keyboard")
            println("text field: " + field.text)
        }

        private fun reading() {
            val context = RuntimeEnvironment.getApplication()
            val info = context.packageManager.queryIntentServices(
                Intent("android.accessibilityservice.AccessibilityService").setPackage(context.packageName),
                PackageManager.GET_META_DATA
            ).first().serviceInfo
            val serviceClass = Class.forName(info.name)
            val controller = Robolectric.buildService(serviceClass.asSubclass(android.app.Service::class.java)).create()
            val service = controller.get()
            val connected = android.accessibilityservice.AccessibilityService::class.java
                .getDeclaredMethod("onServiceConnected").apply { isAccessible = true }
            connected.invoke(service)
            settle()
            println("connected: " + ComponentName(context, serviceClass).flattenToShortString())
        }

        private fun settle() {
            repeat(20) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(100)
            }
        }

        private fun show(root: View, name: String) {
            texts(root).forEach { println("text: $it") }
            val width = root.width.coerceAtLeast(1)
            val height = root.height.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            root.draw(Canvas(bitmap))
            val file = File("target/$name.png").absoluteFile
            file.parentFile.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $file (${width}x$height)")
        }

        private fun texts(view: View): List<String> {
            val out = mutableListOf<String>()
            if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode, out)
            if (view is TextView && view.text.isNotEmpty()) out += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) out += texts(view.getChildAt(i))
            return out
        }

        private fun collect(node: SemanticsNode, out: MutableList<String>) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
            node.children.forEach { collect(it, out) }
        }
    }
}
