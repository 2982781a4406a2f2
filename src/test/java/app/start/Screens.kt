package app.start

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.findViewTreeCompositionContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.util.concurrent.TimeUnit
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Test set-up shared by the tests that act on the app's screens as a user would, and wait for it. */
object Screens {
    /** Every window's Compose nodes: the page and the dialogs above it. */
    @Suppress("UNCHECKED_CAST")
    fun nodes(): List<SemanticsNode> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        return views.toList().flatMap(::nodes)
    }

    fun nodes(view: View): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    fun label(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("")
        ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")

    fun texts() = nodes().mapNotNull(::label)

    /**
     * Idles the main looper (moving its clock on by [clockMillis] each round) until the condition
     * holds; fails after [tries] rounds with what [describe] tells.
     */
    fun await(
        tries: Int = 500,
        clockMillis: Long = 0,
        pauseMillis: Long = 20,
        describe: () -> String = { "condition not reached; on screen: " + texts() },
        condition: () -> Boolean,
    ) {
        repeat(tries) {
            if (clockMillis > 0) ShadowLooper.idleMainLooper(clockMillis, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(pauseMillis)
        }
        throw AssertionError(describe())
    }

    /** Clicks the node with this text (the last one with [last]), or the nearest clickable one around it. */
    fun tap(text: String, last: Boolean = false) {
        val matching = nodes().filter { label(it) == text }
        val node = (if (last) matching.lastOrNull() else matching.firstOrNull()) ?: throw AssertionError("no $text in " + texts())
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Closes a page and waits until its recomposer has shut down. Robolectric empties the main looper
     * between tests while Compose's process-wide main dispatcher keeps its "dispatch posted" flag, so
     * a dispatch left queued at a test's end would freeze the next page's effects.
     */
    fun close(page: ActivityController<*>) {
        val recomposer = page.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).findViewTreeCompositionContext() as Recomposer
        page.pause().stop().destroy()
        await(tries = 1500) { recomposer.currentState.value == Recomposer.State.ShutDown }
    }
}
