/*
 * Packs many small callbacks into one function type, picking the behaviour from the integer kind
 * given at construction. Navigation kinds configure back-stack and argument builders, with kinds 1
 * and 6 nesting a kind-2 or kind-7 instance to make their popUpTo inclusive. Other kinds read
 * files, pick list elements, format bytes, log, or set accessibility text. Each branch casts its
 * argument unchecked, so a mismatched argument throws ClassCastException.
 */
package app.ui3

import android.util.AtomicFile
import android.util.Log

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.PopUpToBuilder


import java.io.File

/**
 * Small navigation, semantics and formatting callbacks sharing one class; [kind] selects the behaviour.
 */
@Suppress("UNCHECKED_CAST")
class NavigationLambdas(@JvmField val kind: Int) : (Any?) -> Any? {
    /**
     * There is no guard on kind: unlisted values such as 8, 10 or 24 reach the transition branch.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        // Kinds 0, 2, 5 and 7 behave the same way, and also remove the popUpTo target itself from
        // the back stack.
        0 -> {
            (value as PopUpToBuilder).inclusive = true
            Unit
        }
        // Pops through the privacyAgreement route, including it, by passing a kind-2 instance as
        // the PopUpToBuilder block.
        1 -> {
            (value as NavOptionsBuilder).popUpTo(
                "privacyAgreement",
                NavigationLambdas(2) as PopUpToBuilder.() -> Unit
            )
            Unit
        }
        2 -> {
            (value as PopUpToBuilder).inclusive = true
            Unit
        }
        3 -> {
            (value as NavArgumentBuilder).type = NavType.StringType
            Unit
        }
        4 -> {
            (value as NavArgumentBuilder).type = NavType.StringType
            Unit
        }
        5 -> {
            (value as PopUpToBuilder).inclusive = true
            Unit
        }
        6 -> {
            // launchSingleTop avoids stacking a second copy of a destination that is already on
            // top.
            val builder = value as NavOptionsBuilder
            builder.popUpTo("page/{pageId}", NavigationLambdas(7) as PopUpToBuilder.() -> Unit)
            builder.launchSingleTop = true
            Unit
        }
        7 -> {
            (value as PopUpToBuilder).inclusive = true
            Unit
        }
        // Returns the file's whole contents as a ByteArray; a missing file throws
        // FileNotFoundException.
        9 -> AtomicFile(value as File).readFully()
        // Kinds 13 to 15 pick element 0, 1 or 2 as a Comparable; a shorter list throws, and a null
        // element fails the non-null cast.
        13 -> (value as List<*>)[0] as Comparable<*>
        14 -> (value as List<*>)[1] as Comparable<*>
        15 -> (value as List<*>)[2] as Comparable<*>
        // Formats as two lowercase hex digits and treats the byte as unsigned: 10 gives 0a and -1
        // gives ff.
        16 -> "%02x".format(value as Byte)
        17 -> "%02x".format(value as Byte)
        18 -> {
            // Kinds 18, 21 and 23 only check the argument type and otherwise do nothing.
            value as String
            Unit
        }
        19 -> {
            // Logs under the ImeClipboard tag and keeps the exception's stack trace.
            Log.w("ImeClipboard", "\u526a\u8d34\u677f\u63d0\u793a\u72b6\u6001\u4fdd\u5b58\u5931\u8d25", value as Exception)
            Unit
        }
        // Kinds 20 and 22 set fixed accessibility descriptions on the receiving semantics node.
        20 -> {
            (value as SemanticsPropertyReceiver).contentDescription =
                "\u5173\u95ed\u64cd\u4f5c\u5f15\u5bfc\uff0c\u7ee7\u7eed\u7cfb\u7edf\u8bbe\u7f6e"
            Unit
        }
        21 -> {
            value as Offset
            Unit
        }
        22 -> {
            (value as SemanticsPropertyReceiver).contentDescription = "\u8bd5\u7528\u952e\u76d8\u8f93\u5165\u6846"
            Unit
        }
        23 -> {
            value as Boolean
            Unit
        }
        26 -> {
            (value as NavOptionsBuilder).launchSingleTop = true
            Unit
        }
        // Kinds 27, 28 and the rest slide over 300 ms, or skip the animation when
        // areBothMainTabs accepts the route pair (a switch between the main tabs).
        27 -> {
            val scope = value as AnimatedContentTransitionScope<NavBackStackEntry>
            if (areBothMainTabs(scope.initialState.destination.route, scope.targetState.destination.route)) {
                EnterTransition.None
            } else {
                slideInHorizontally(tween(300), SlideOffsetLambda(1) as (Int) -> Int)
            }
        }
        28 -> {
            val scope = value as AnimatedContentTransitionScope<NavBackStackEntry>
            if (areBothMainTabs(scope.initialState.destination.route, scope.targetState.destination.route)) {
                ExitTransition.None
            } else {
                slideOutHorizontally(tween(300), SlideOffsetLambda(2) as (Int) -> Int)
            }
        }
        else -> {
            // Uses the same main-tab test as kind 27, but takes its slide offset from
            // SlideOffsetLambda(3).
            val scope = value as AnimatedContentTransitionScope<NavBackStackEntry>
            if (areBothMainTabs(scope.initialState.destination.route, scope.targetState.destination.route)) {
                EnterTransition.None
            } else {
                slideInHorizontally(tween(300), SlideOffsetLambda(3) as (Int) -> Int)
            }
        }
    }
}
