/*
 * Packs many small one-argument bodies into one Function1 class, with the body chosen by an
 * integer type fixed at construction. Each call casts both the argument and the captured value to
 * the types that branch expects, then returns a result or Unit. A mismatched pairing fails with
 * ClassCastException only when invoked, not when constructed. The branches cover Compose drawing
 * and semantics blocks, disposable-effect factories, serial descriptor builders, and forwarding
 * into Navigation and Room helpers. No state is kept between calls beyond the two constructor
 * values.
 */
package app.settings.backup

import android.content.Context
import android.os.VibrationEffect
import android.view.TextureView
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.internal.NavGraphImpl
import androidx.room.CoroutinesRoom
import androidx.room.DatabaseConfiguration
import androidx.room.RoomConnectionManager
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import app.action.ActionHandler
import app.config2.MemberPlan
import app.coroutines.scope.JobHandle
import app.ime.util.AppThemeColors
import app.keyboard.ui.FeedbackPlayer
import app.member.MediaPlayerController
import app.tutorial.TutorialListState
import app.tutorial.TutorialLoading
import app.tutorial.TutorialUiState
import app.ui.KeyboardSkin
import app.ui2.ButtonEmphasis
import app.ui2.ComposeLambda4
import app.ui2.InteractionVibrationEffect
import app.ui2.VibrationAmplitudeSpec
import app.ui2.VibratorHolder
import app.ui3.MainThreadHelper
import com.valmetia.newime.feature.keyboard.KeyboardPressAnimationDisposable
import com.valmetia.newime.feature.keyboard.SkinPlanPersistenceDisposable
import com.valmetia.newime.feature.member.MemberPromoVideoDisposable
import com.valmetia.newime.feature.mine.OneClickFirstLoginGateDisposable
import feature.mine.ui.ContentState
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

/**
 * Consolidated Lambda class for various synthetic delegates.
 *
 * [type] selects the body that [invoke] runs on [capturedValue].
 */
class LambdaDispatcher(
    val capturedValue: Any?,
    val type: Int
) : Function1<Any?, Any?> {

    /**
     * Wraps a no-argument function as type 1, so invoke ignores its argument and just calls the
     * function.
     */
    constructor(function: () -> Any?) : this(
        capturedValue = function,
        type = 1
    )

    @OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
    override fun invoke(p: Any?): Any? {
        // The argument is cast per branch, so the caller must pass the type that branch expects,
        // or the cast throws.
        return when (type) {
            // Returns a new state that differs only in its section, leaving the argument
            // unchanged.
            0 -> {
                (p as UserSettingsState).copy(section = capturedValue as SettingsSection)
            }

            1 -> (capturedValue as () -> Any?).invoke()

            // A null throwable, meaning normal completion, does nothing; only a real failure is
            // passed on to the captured job.
            2 -> {
                val th = p as Throwable?
                if (th != null) {
                    (capturedValue as JobHandle).job.P(G3.s(th, false))
                }
                Unit
            }

            // Returns whatever the handler returns for that index, so callers see the handler's
            // result, not Unit.
            3 -> {
                val index = p as Int
                (capturedValue as ActionHandler).handle(index)
            }

            // ClipOp.Difference draws the content everywhere except inside the path, cutting a
            // hole in its shape.
            4 -> {
                val path = capturedValue as Path
                val scope = p as ContentDrawScope
                val clipOp = ClipOp.Difference
                val drawContext = scope.drawContext
                val previousSize = drawContext.size
                // The save must come before the clip so that the finally block can undo the clip
                // even if drawContent throws.
                drawContext.canvas.save()
                try {
                    drawContext.transform.clipPath(path, clipOp)
                    scope.drawContent()
                } finally {
                    // Restores the canvas and the previous draw size.
                    a0.a_2.z(drawContext, previousSize)
                }
                Unit
            }

            // The list must hold at least three elements, or indexing throws; they are
            // interpolated as hours, minutes, then seconds.
            6 -> {
                val receiver = p as SemanticsPropertyReceiver
                val parts = capturedValue as ArrayList<*>
                val hours = parts[0]
                val minutes = parts[1]
                val seconds = parts[2]
                receiver.contentDescription =
                    "\u6d3b\u52a8\u5012\u8ba1\u65f6\uff0c${hours}\u65f6${minutes}\u5206${seconds}\u79d2"
                Unit
            }

            7 -> {
                val scope = p as CacheDrawScope
                with(scope) {
                    val canvasSize = size
                    val inset = 6.dp.toPx()
                    val center = canvasSize.center
                    // Clamped at zero so a canvas smaller than twice the inset gives an empty
                    // square instead of an inverted one. For example, a 100 by 60 px canvas at
                    // density 1 gives radius 30 - 6 = 24, so the square runs from 26 to 74 across
                    // and from 6 to 54 down.
                    val radius = canvasSize.minDimension / 2f - inset
                    val rect = Rect(center, if (radius < 0f) 0f else radius)
                    // Square with both centre lines and both diagonals.
                    val path = Path()
                    path.addRect(rect)
                    path.moveTo(rect.left, rect.center.y)
                    path.lineTo(rect.right, rect.center.y)
                    path.moveTo(rect.center.x, rect.top)
                    path.lineTo(rect.center.x, rect.bottom)
                    path.moveTo(rect.left, rect.top)
                    path.lineTo(rect.right, rect.bottom)
                    path.moveTo(rect.right, rect.top)
                    path.lineTo(rect.left, rect.bottom)
                    // Dashes are 4 dp on and 3 dp off, drawn with a 1 dp line.
                    val stroke = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx()))
                    )
                    val skin = capturedValue as KeyboardSkin
                    // The path and stroke are built once per cache pass and reused on every draw
                    // until the size changes; the guide lines draw behind the content.
                    onDrawBehind(ComposeLambda4(3, path, skin, stroke))
                }
            }

            // Only the scope type is checked; the returned object comes from the captured player
            // alone.
            8 -> {
                p as DisposableEffectScope
                KeyboardPressAnimationDisposable(capturedValue as FeedbackPlayer)
            }

            9 -> {
                val scope = p as DrawScope
                val theme = capturedValue as AppThemeColors
                with(scope) {
                    val lowerColor = Color(theme.colors.firstGlowColor)
                    // Both ovals start 20% of the width left of the edge and are 1.4 times as
                    // wide, so with a 400 px width they span from -80 to 480 and overhang both
                    // sides.
                    val lowerTopLeft = Offset(-size.width * 0.2f, size.height - 80.dp.toPx())
                    val lowerSize = Size(size.width * 1.4f, 150.dp.toPx())
                    // The lower oval, 150 dp tall and starting 80 dp above the bottom, extends 70
                    // dp below the canvas.
                    drawOval(color = lowerColor, topLeft = lowerTopLeft, size = lowerSize)
                    val upperColor = Color(theme.colors.secondGlowColor)
                    val upperTopLeft = Offset(-size.width * 0.2f, size.height - 120.dp.toPx())
                    val upperSize = Size(size.width * 1.4f, 193.dp.toPx())
                    // This oval is drawn second, so where the two overlap it paints over the
                    // first.
                    drawOval(color = upperColor, topLeft = upperTopLeft, size = upperSize)
                }
                Unit
            }

            10 -> {
                p as DisposableEffectScope
                SkinPlanPersistenceDisposable(capturedValue as AtomicBoolean)
            }

            11 -> {
                val plan = p as MemberPlan
                // Returns true for every plan whose id differs from the captured plan's id.
                plan.id != (capturedValue as MemberPlan).id
            }

            12 -> {
                p as DisposableEffectScope
                MemberPromoVideoDisposable(capturedValue as MediaPlayerController)
            }

            // Returns the captured view unchanged; the context is only cast, never used.
            13 -> {
                p as Context
                capturedValue as TextureView
            }

            14 -> {
                p as DisposableEffectScope
                OneClickFirstLoginGateDisposable(capturedValue as MainThreadHelper)
            }

            15 -> {
                val receiver = p as SemanticsPropertyReceiver
                // Only the Loading state sets a description; any other state leaves the semantics
                // untouched.
                if (capturedValue as ContentState == ContentState.Loading) {
                    receiver.contentDescription = "\u8ba2\u9605\u8be6\u60c5\u52a0\u8f7d\u4e2d\u2026"
                }
                Unit
            }

            // Because the state is read inside the layer block, a change to the float updates the
            // translation without recomposing the content.
            16 -> {
                (p as GraphicsLayerScope).translationY = (capturedValue as MutableFloatState).floatValue
                Unit
            }

            17 -> {
                val builder = p as ClassSerialDescriptorBuilder
                // Element order fixes the indices, so "type" is element 0 and "value" is element
                // 1.
                builder.element("type", U3.q0_2.b)
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" +
                            (capturedValue as PolymorphicSerializer<*>).baseClass.simpleName + ">",
                        SerialKind.CONTEXTUAL
                    )
                )
                Unit
            }

            18 -> {
                val receiver = p as SemanticsPropertyReceiver
                // Compared by equality with the loading object; any other state adds no
                // description.
                if (capturedValue as TutorialUiState == TutorialLoading) {
                    receiver.contentDescription = "\u6559\u7a0b\u8be6\u60c5\u52a0\u8f7d\u4e2d\u2026"
                }
                Unit
            }

            19 -> {
                val receiver = p as SemanticsPropertyReceiver
                // No description is added once the list stops loading.
                if ((capturedValue as TutorialListState).isLoading) {
                    receiver.contentDescription = "\u6559\u7a0b\u52a0\u8f7d\u4e2d\u2026"
                }
                Unit
            }

            20 -> {
                p as ClassSerialDescriptorBuilder
                capturedValue as U3.a0_2
                Unit
            }

            21 -> {
                val index = p as Int
                val descriptor = capturedValue as SerialDescriptor
                // Formats one element as its name and serial name, e.g. "id: kotlin.Int" for an
                // Int element named id.
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }

            22 -> {
                val builder = p as ClassSerialDescriptorBuilder
                val serializer = capturedValue as U3.r0
                // Elements are added as first, second and third, taking their descriptors from a,
                // b and c in that order, which sets indices 0 to 2.
                builder.element("first", serializer.a.descriptor)
                builder.element("second", serializer.b.descriptor)
                builder.element("third", serializer.c.descriptor)
                Unit
            }

            23 -> {
                val node = p as V3.m
                val encoder = capturedValue as W3.r
                encoder.h(node, g3.s.f0(encoder.a) as String)
                Unit
            }

            24 -> {
                // Returns the captured value; the list argument is only type-checked.
                p as List<*>
                capturedValue as Q3.b
            }

            25 -> {
                p as IOException
                Y3.l.a
                (capturedValue as a4.n).k = true
                Unit
            }

            // Branches 26 to 28 forward the captured owner and the argument to library helpers and
            // return their results unchanged.
            26 -> NavGraphImpl.b(capturedValue, p as NavDestination)

            27 -> CoroutinesRoom.Companion.a(capturedValue as Callable<*>, p as SQLiteConnection)

            // The else branch catches every type without its own branch, including 5 and any value
            // above 28, and expects a RoomDatabase and a configuration.
            28 -> RoomConnectionManager.a(capturedValue as RoomConnectionManager, p as SupportSQLiteDatabase)

            else -> RoomDatabase.c(capturedValue as RoomDatabase, p as DatabaseConfiguration)
        }
    }
}
