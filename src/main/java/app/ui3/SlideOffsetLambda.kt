/*
 * Supplies single-argument lambdas, chosen by id, for navigation transitions, nav options, JSON
 * configuration, byte hex formatting and tracing. Each id casts its argument to the type it
 * expects, so a mismatched argument throws ClassCastException.
 */
package app.ui3

import android.os.Trace
import android.util.Log
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import kotlinx.serialization.json.JsonBuilder

/** 按 id 分派的单参数回调 */
internal class SlideOffsetLambda(private val id: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? = when (id) {
        0 -> {
            val scope = value as AnimatedContentTransitionScope<NavBackStackEntry>
            // Moving between the main tabs has no exit animation. Other moves slide out over
            // 300 ms.
            if (areBothMainTabs(scope.initialState.destination.route, scope.targetState.destination.route)) {
                ExitTransition.None
            } else {
                // Id 1 is the identity offset, so the leaving page moves by its full width toward
                // positive x.
                slideOutHorizontally(tween(300), SlideOffsetLambda(1) as (Int) -> Int)
            }
        }
        1 -> value as Int
        // This negates its input, so 120 becomes -120.
        2 -> -(value as Int)
        3 -> -(value as Int)
        4 -> {
            (value as PopUpToBuilder).inclusive = true
            Unit
        }
        5 -> {
            (value as PopUpToBuilder).inclusive = true
            Unit
        }
        6 -> {
            (value as NavOptionsBuilder).launchSingleTop = true
            Unit
        }
        7 -> {
            (value as NavOptionsBuilder).launchSingleTop = true
            Unit
        }
        8 -> {
            (value as NavOptionsBuilder).launchSingleTop = true
            Unit
        }
        9 -> {
            Log.w("ValmetiaNewApplication", "本地扩展运行时初始化失败", value as Exception)
            Unit
        }
        // Masking with 0xff first maps the signed byte to 0..255. For example, byte -1 becomes 255
        // and is formatted as "ff". A value below 16 gets a leading zero, as in "0a".
        10 -> "%02x".format((value as Byte).toInt() and 0xff)
        11 -> Unit
        12 -> Unit
        // Unknown keys are ignored when decoding, and properties that still hold their default
        // values are written when encoding.
        14 -> {
            val builder = value as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.encodeDefaults = true
            Unit
        }
        15 -> "%02x".format((value as Byte).toInt() and 0xff)
        18 -> {
            (value as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        19 -> {
            (value as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        20 -> {
            val builder = value as JsonBuilder
            builder.ignoreUnknownKeys = true
            // isLenient also accepts non-strict input, such as unquoted strings.
            builder.isLenient = true
            Unit
        }
        21 -> {
            (value as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        22 -> {
            (value as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        // There is no mask here. %02x applied to a Byte prints its two's-complement hex, so -1
        // still gives "ff".
        23 -> "%02x".format(value as Byte)
        24 -> "%02x".format(value as Byte)
        25 -> value as List<*>
        26 -> {
            // 仅在成功开启分段后才结束分段
            if (runCatching { Trace.beginSection(value as String) }.isSuccess) {
                Trace.endSection()
            }
            Unit
        }
        27 -> Unit
        28 -> {
            (value as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        else -> {
            (value as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
    }
}
