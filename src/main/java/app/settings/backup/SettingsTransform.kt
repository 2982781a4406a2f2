/*
 * Implements a function object whose behaviour is fixed by the kind number given to its
 * constructor. Each call casts its argument to the type that kind expects, so an argument of the
 * wrong type throws ClassCastException. It then returns a converted value, a Boolean test result,
 * or Unit after changing the argument in place. Any kind number with no branch of its own,
 * including negative numbers, falls to the else branch.
 */
package app.settings.backup

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.VideoView
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.Measured
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import app.dispatch.HandwritingPauseSample
import app.dispatch.InputCodeEvent
import app.ui2.ClosableResource
import com.jalvivel.handwriting.HandwritingSdk
import java.io.File
import speech.BridgeUtils
import speech.ResultAwaiter

// Shared function body; `kind` selects which transformation is applied. Kinds 11, 13, 16 and 18 (a JSON
// builder's switches, V3.h_2) and 26 (ResourceRequest, which exists nowhere) are split to
// pending/app/settings/backup/SettingsTransformKinds.kt.
class SettingsTransform(val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val text = value as String
                // With limit 2, only the first tab splits, so "a\tb\tc" gives symbol "a" and value
                // "b\tc". A line with no tab gets an empty value, and a blank symbol gives null.
                val parts = text.split('\t', limit = 2)
                val symbol = parts.getOrNull(0).orEmpty()
                return if (!symbol.isBlank()) SideSymbolEntry(symbol, parts.getOrNull(1).orEmpty()) else null
            }
            1 -> {
                val entry = value as SideSymbolEntry
                // Joins the two fields with a tab, the line format that kind 0 reads.
                return "${entry.symbolKey}\t${entry.symbolValue}"
            }
            2 -> {
                val entry = value as SideSymbolEntry
                // Produces the same key:value form that BackupFormat.toBackupMap writes for
                // sidebar symbols.
                return "${BackupFormat.encodeField(entry.symbolKey)}:${BackupFormat.encodeField(entry.symbolValue)}"
            }
            3 -> {
                val delay = value as Long
                // Both bounds are inclusive: 20 and 1500 pass, while 19 and 1501 fail.
                return delay in 20L..1500L
            }
            4 -> {
                val sample = value as HandwritingPauseSample
                // A null reaction time is written as "-". For example, 120 with gaps [30, 45]
                // gives "120:30,45".
                val selection = sample.selectionReactionMillis ?: "-"
                val gaps = sample.gapsMillis.joinToString(",")
                return "$selection:$gaps"
            }
            5 -> {
                val context = value as Context
                return HandwritingSdk.create(context)
            }
            6 -> {
                val code = value as InputCodeEvent
                // Turns the event's numeric code into a one-character string; kind 7 does the
                // same.
                return code.code.toChar().toString()
            }
            7 -> {
                val code = value as InputCodeEvent
                return code.code.toChar().toString()
            }
            8 -> {
                val sequence = value as Sequence<*>
                return sequence.iterator()
            }
            9 -> {
                val item = value as IndexedValue<*>
                return item.value
            }
            10 -> {
                // Returns true only for a null argument.
                return value == null
            }
            12 -> {
                val file = value as File
                // Accepts directories only, and skips any whose name starts with '.'.
                return file.isDirectory && !file.name.startsWith('.')
            }
            14 -> {
                val value = value as Byte
                // Formats the byte as two lowercase hex digits, treating it as unsigned: 10 gives
                // "0a" and -1 gives "ff". Kind 15 does the same.
                return "%02x".format(value)
            }
            15 -> {
                val value = value as Byte
                return "%02x".format(value)
            }
            17 -> {
                val awaiter = value as ResultAwaiter
                // True only when await(0L) returns BridgeUtils.COMPLETED.
                return awaiter.await(0L) == BridgeUtils.COMPLETED
            }
            19 -> {
                val placeable = value as Measured
                // Integer division rounds down, so a height of 45 gives 22.
                return placeable.measuredHeight / 2
            }
            20 -> {
                val semantics = value as SemanticsPropertyReceiver
                // Marks the node as a polite live region, so accessibility services announce its
                // changes; kind 21 does the same.
                semantics.liveRegion = LiveRegionMode.Polite
                return Unit
            }
            21 -> {
                val semantics = value as SemanticsPropertyReceiver
                semantics.liveRegion = LiveRegionMode.Polite
                return Unit
            }
            22 -> {
                val semantics = value as SemanticsPropertyReceiver
                return Unit
            }
            23 -> {
                val initial = value as AnimatedContentTransitionScope<*>
                // Fades the old and new content across each other over 120 ms, from and to full
                // transparency.
                return fadeIn(tween(120), initialAlpha = 0f) togetherWith
                    fadeOut(animationSpec = tween(120), targetAlpha = 0f)
            }
            24 -> {
                val webView = value as WebView
                // Loading is stopped and the clients are replaced first, so the old clients
                // receive no further callbacks. The view is then detached from its parent, because
                // a WebView should be out of the view hierarchy before destroy() is called.
                webView.stopLoading()
                webView.webViewClient = WebViewClient()
                webView.webChromeClient = null
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.removeAllViews()
                webView.destroy()
                return Unit
            }
            25 -> {
                val view = value as VideoView
                // Stops playback on the VideoView and returns Unit.
                view.stopPlayback()
                return Unit
            }
            27 -> {
                val semantics = value as SemanticsPropertyReceiver
                // Sets the spoken label for the node.
                semantics.contentDescription = "语音点读"
                return Unit
            }
            28 -> {
                val scope = value as GraphicsLayerScope
                // Offscreen compositing renders the layer into its own buffer before it is drawn.
                scope.compositingStrategy = CompositingStrategy.Offscreen
                return Unit
            }
            else -> {
                // Every kind number without a branch above lands here.
                val propertyReceiver = value as SemanticsPropertyReceiver
                propertyReceiver.contentDescription =
                    "同意会员服务协议和会员自动续费服务协议"
                return Unit
            }
        }
    }
}
