/*
 * Packs many small, unrelated callbacks into one function object that branches on a fixed kind, so
 * a call site can pass TransitionSemanticsLambda(n) wherever a one-argument lambda is expected.
 * The branches fall into groups: setters that write a fixed contentDescription on a
 * SemanticsPropertyReceiver, offset helpers and enter/exit transition builders for
 * AnimatedContent, graphics-layer mirroring, string formatters for map entries and bytes, and thin
 * delegations to other helpers. Branches that only change their argument return Unit, and the rest
 * return a value. Each branch casts the argument without checks, so the caller must pass the type
 * its kind expects.
 */
package app.keyboard.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.navigation.ActivityNavigator
import androidx.navigation.AnimBuilder
import androidx.navigation.NavController
import androidx.navigation.PopUpToBuilder
import app.nordevex.MiscLambda
import app.settings.backup.ValueTransform
import app.remote.TutorialVideoGroup
import java.io.File

/**
 * kind is fixed at construction, so the same instance always runs the same branch.
 */
internal class TransitionSemanticsLambda(
    private val kind: Int,

) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        when (kind) {
            0 -> {
                // Integer division truncates toward zero. A height of 100 gives -33, so the
                // content moves up by about a third of its height.
                return -(it as Int) / 3
            }
            1 -> {
                val context = it as SemanticsPropertyReceiver
                // Replaces any existing content description on the node with a fixed literal
                // label.
                context.contentDescription = "录音波形"
            }
            2 -> {
                // A height of 100 gives -10, an upward shift of one tenth. Kind 3 uses this for
                // its exit slide.
                return -(it as Int) / 10
            }
            3 -> {
                // The entering content fades in over 180 ms, scales up from 98% and slides in over
                // 220 ms with FastOutSlowInEasing. The leaving content is quicker: it fades over
                // 120 ms, scales to 99% and slides up a tenth of its height over 140 ms.
                return (fadeIn(animationSpec = tween(durationMillis = 180), initialAlpha = 0f) + scaleIn(animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing), initialScale = 0.98f) + slideInVertically(
                    animationSpec = tween(
                        durationMillis = 220,
                        easing = FastOutSlowInEasing
                    ), initialOffsetY = MiscLambda(28)
                )) togetherWith (fadeOut(animationSpec = tween(durationMillis = 120), targetAlpha = 0f) + scaleOut(animationSpec = tween(durationMillis = 140), targetScale = 0.99f) + slideOutVertically(
                    animationSpec = tween(
                        durationMillis = 140
                    ), targetOffsetY = TransitionSemanticsLambda(2)
                ))
            }
            4 -> {
                // This lighter variant has no scaling. Content enters over 140 ms and leaves over
                // 100 ms, and the exit slides up a third of the height through kind 0.
                return (fadeIn(animationSpec = tween(durationMillis = 140), initialAlpha = 0f) + slideInVertically(
                    animationSpec = tween(
                        durationMillis = 140,
                        easing = FastOutSlowInEasing
                    ), initialOffsetY = MiscLambda(29)
                )) togetherWith (fadeOut(animationSpec = tween(durationMillis = 100), targetAlpha = 0f) + slideOutVertically(
                    animationSpec = tween(
                        durationMillis = 100
                    ), targetOffsetY = TransitionSemanticsLambda(0)
                ))
            }
            5 -> {
                val file = it as Map.Entry<*, *>
                // Formats an entry as key=path. For example, key cache with File("a/b") gives
                // cache=a/b. The value must be a File.
                return file.key.toString() + "=" + (file.value as File).path;
            }
            6 -> {
                val context = it as SemanticsPropertyReceiver
                context.contentDescription = "关闭"
            }
            7 -> {
                val status = it as SemanticsPropertyReceiver
                status.contentDescription = "会员信息加载中"
            }
            8 -> {
                val permissionState = it as SemanticsPropertyReceiver
                permissionState.contentDescription = "关闭"
            }
            9 -> {
                // Formatting a Byte with %02x uses its unsigned value and pads it to two digits:
                // 10 gives 0a and -1 gives ff.
                return String.format("%02x", (it as Byte))
            }
            // Kinds 10 and 15 do nothing and fall through to return Unit.
            10 -> {
            }
            11 -> {
                val updateState = it as SemanticsPropertyReceiver
                updateState.contentDescription = "发现可用更新"
            }
            12 -> {
                val customizedAd = it as SemanticsPropertyReceiver
                customizedAd.contentDescription = "个性化广告"
            }
            13 -> {
                val graphicsLayerScope = it as GraphicsLayerScope
                // A horizontal scale of -1 mirrors the layer left to right around its pivot.
                graphicsLayerScope.scaleX = -1f
            }
            14 -> {
                val strokePreview = it as SemanticsPropertyReceiver
                strokePreview.contentDescription = "笔迹粗细预览，可在这里试写"
            }
            15 -> {
            }
            16 -> {
                val state = it as AnimatedContentTransitionScope<Any?>
                val step =
                    if ((state.targetState as Int) > (state.initialState as Int)) 1 else -1
                // The step is passed to ValueTransform with mode 1 for the entering offset and
                // mode 2 for the leaving offset, so the slide direction follows the direction of
                // the state change. Both sides also fade fully.
                return slideInHorizontally(
                    initialOffsetX = ValueTransform(
                        step,
                        1
                    )
                ) + fadeIn(initialAlpha = 0f) togetherWith (
                    slideOutHorizontally(
                        targetOffsetX = ValueTransform(
                            step,
                            2
                        )
                    ) + fadeOut(targetAlpha = 0f)
                    )
            }
            17 -> {
                return it as String
            }
            18 -> {
                val graphicsLayerScope = it as GraphicsLayerScope
                graphicsLayerScope.scaleX = -1f
            }
            19 -> {
                val descriptor = it as B3.c_2
                // Returns the first lookup if it is non-null. Otherwise it returns the second
                // result only when the check on the same descriptor passes, and null if the check
                // fails.
                return Q1.d_2.y(descriptor) ?: (if (U3.c0.h(descriptor)) {Q3.e_2(descriptor)} else {null})
            }
            20 -> {
                val p = it as B3.c_2
                val s = Q1.d_2.y(p) ?: (if (U3.c0.h(p)) {Q3.e_2(p)} else {null})
                // Runs the same lookup as kind 19, then converts the result only when one was
                // found. A null result passes through unchanged.
                return if (s != null) Z1.a_2.j(s) else null
            }
            21 -> {
                return g3.s.O((it as TutorialVideoGroup).videos)
            }
            22 -> {
                val builder = it as S3.a_2
                // Registers five named entries in this fixed order, each built from AdRequest
                // kinds 21 to 25.
                S3.a_2.a(builder, "JsonPrimitive", V3.p_2(AdRequest(21)))
                S3.a_2.a(builder, "JsonNull", V3.p_2(AdRequest(22)))
                S3.a_2.a(builder, "JsonLiteral", V3.p_2(AdRequest(23)))
                S3.a_2.a(builder, "JsonObject", V3.p_2(AdRequest(24)))
                S3.a_2.a(builder, "JsonArray", V3.p_2(AdRequest(25)))
            }
            23 -> {
                val entry = it as Map.Entry<*, *>
                val k = entry.key as String
                val v = entry.value as V3.m
                val builder = StringBuilder()
                W3.F.a(builder, k)
                // The helper writes the key first, then a colon and the value's toString are
                // appended, giving key:value.
                return builder.append(':').append(v).toString()
            }
            24 -> {
                // The safe cast returns null when field c is null or is not an instance of the
                // same type.
                return (it as Y3.c_2).c as? Y3.c_2
            }
            25 -> {
                it as Y3.c_2
                // Joins fields a and b with an equals sign between them.
                return it.a + '=' + it.b
            }
            26 -> {
                // Kinds 26 to 28 forward to static helpers. Any kind not listed, including
                // negative ones, reaches the final branch, which requires a Context.
                return ActivityNavigator.c(it as Context)
            }
            27 -> {
                return NavController.f(it as AnimBuilder)
            }
            28 -> {
                return NavController.d(it as PopUpToBuilder)
            }
            else -> return NavController.a(it as Context)
        }

        // Only branches that do not return reach this line: the semantics setters, the layer
        // mirroring, kind 22 and the empty kinds.
        return Unit
    }
}
