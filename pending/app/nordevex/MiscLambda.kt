/*
 * Holds many small one-argument functions in one class, and the index i chosen at construction
 * decides which one runs. Each branch casts p1 to the type it expects, so an argument of another
 * type throws ClassCastException. The branches hex-format a byte, hand a task to
 * FeatureHttpClient.executor, set up kotlinx.serialization JSON builders, read one nested JSON
 * string, set Compose semantics, rotate a graphics layer, or divide an integer. A branch that does
 * not return falls through to the final return Unit.
 */
package app.nordevex

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import app.config2.EmojiTabConfig
import app.keyboard.ui.AsrProvider
import app.settings.backup.InputMode2
import app.ui2.ButtonEmphasis
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class MiscLambda(val i: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (i) {
            // Masking with 0xFF keeps negative bytes to two digits. For example, -1 becomes 255
            // and prints as "ff"; without the mask, the Int -1 would print as "ffffffff".
            0 -> return "%02x".format((p1 as Byte).toInt() and 0xFF) as Any
            1 -> {
                p1 as Function0<Unit>
                // The task runs later on the executor. This branch returns Unit at once and does
                // not wait for it.
                FeatureHttpClient.executor.execute {
                    p1.invoke()
                }
                return Unit
            }
            // This is a safe cast, so the result is null when p1 is an l3.f but not a G3.v_2.
            2 -> return (p1 as l3.f) as? G3.v_2
            3 -> {
                p1 as JsonBuilder
                p1.run {
                    // With these flags set, decoding skips fields the target class does not
                    // declare and accepts relaxed JSON syntax.
                    ignoreUnknownKeys = true
                    isLenient = true
                    return Unit
                }
            }
            4 -> return p1

            5 -> {
                p1 as JsonElement
                // Reads p1.cw[0].w as text. A missing cw, an empty array or a missing w gives "".
                // For example, {"cw":[{"w":"hi"}]} gives "hi" and {"cw":[]} gives "". If p1 is not
                // an object, or cw is not an array, it throws.
                return p1.jsonObject["cw"]
                    ?.jsonArray
                    ?.firstOrNull()
                    ?.jsonObject
                    ?.get("w")
                    ?.jsonPrimitive
                    ?.content
                    .orEmpty()
            }
            6 -> {
                p1 as JsonBuilder
                p1.run {
                    ignoreUnknownKeys = true
                    return Unit
                }
            }
            7 -> {
                p1 as JsonBuilder
                p1.run {
                    // Only this one flag changes; the builder's other settings stay as they were.
                    isLenient = false
                    return Unit
                }
            }
            8 -> {
                p1 as SemanticsPropertyReceiver
                p1.run {
                    // The semantics branches return nothing themselves, so the caller gets Unit
                    // from the final return.
                    role = Role.Button
                }
            }
            9 -> {
                p1 as SemanticsPropertyReceiver
                p1.run {
                    // This sets a fixed description that accessibility services read instead of
                    // the visible content. Branches 10, 11 and 18 do the same with their own text.
                    contentDescription = "首页加载中…"
                }
            }
            10 -> {
                p1 as SemanticsPropertyReceiver
                p1.run {
                    contentDescription = "播报剪贴板内容"
                }
            }
            11 -> {
                p1 as SemanticsPropertyReceiver
                p1.run {
                    contentDescription = "关闭剪贴板提示"
                }
            }

            12 -> {
                return p1 as String
            }

            13 -> {
                p1 as ButtonEmphasis
            }

            14 -> {
                p1 as EmojiTabConfig
                return p1.source
            }

            15 -> {
                p1 as String
            }
            16 -> {
                p1 as SemanticsPropertyReceiver
                p1.run {  }
            }
            17 -> {
                p1 as SemanticsPropertyReceiver
                p1.run {
                    // A polite live region announces changes to its content without cutting off
                    // speech that is already playing.
                    liveRegion = LiveRegionMode.Polite
                    return Unit
                }
            }
            18 -> {
                p1 as SemanticsPropertyReceiver
                p1.run {
                    contentDescription = "AI生成"
                    return Unit
                }
            }

            19 -> {
                p1 as String
            }

            20 -> {
                p1 as InputMode2
            }

            21 -> {
                p1 as AsrProvider
            }
            22 -> {
                p1 as String
            }
            23 -> {
                p1 as Placeable.PlacementScope
            }

            24 -> {
                p1 as PointerInputChange
            }
            25 -> {
                return p1 as String
            }
            26 -> {
                p1 as GraphicsLayerScope
                // rotationZ is in degrees. Branch 27 tilts by the same angle the other way.
                p1.rotationZ = -9f
                return Unit
            }

            27 -> {
                p1 as GraphicsLayerScope
                p1.run {
                    rotationZ = (9).toFloat()
                    return Unit
                }
            }
            28 -> {
                // Integer division truncates toward zero, so 17 gives 2 and -17 gives -2.
                return ((p1 as Int) / 8) as Any
            }
            else -> return ((p1 as Int) / 3) as Any
        }
        // This is reached only by branches without their own return.
        return Unit
    }
}
