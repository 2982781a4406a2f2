/*
 * Selects one of many small two-argument operations by the integer kind given at construction,
 * casting both untyped arguments to the types that branch expects. Some kinds render composable
 * content through composeContent, reading p1 as the Composer and p2 as the change flags. Kinds 10,
 * 11, 12, 24 and 25 each combine one accumulator with one coroutine context element, and kinds 21
 * and 22 look up serializers for a class and its type arguments. Any kind not listed falls to the
 * last branch, which expects a GatePresentation.
 */
package app.ui2

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ads.GatePresentation
import app.common.ContactsAction
import app.ui3.WebRoutePayload
import app.config2.MemberPlan
import app.serializers.ListSwitchLambda
import app.tutorial.TutorialVideoRow
import com.ggdfwl.imezmsrf.R
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.ThreadContextElement

/**
 * The kind never changes after construction, so every call takes the same branch, and a call whose
 * arguments do not match that branch's casts throws ClassCastException.
 */
class DispatchingFunction2(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> composeContent(p1, p2) { LoadingMessage("支付确认中...", null) }
        1 -> Unit
        2 -> p1 as Boolean
        // Kinds 3 and 4 both add one element to a context, and an element already there with the
        // same key is replaced.
        3 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
        4 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
        5 -> p1 == p2
        6 -> (p1 as Thread).join((p2 as Long))
        7 -> {
            // Kinds 7, 8 and 14 only check the argument types by casting and return Unit.
            p1 as String
            p2 as Boolean
            Unit
        }
        8 -> {
            p1 as String
            p2 as Boolean
            Unit
        }
        9 -> (p1 as Int) + 1
        10 -> {
            val element2 = p2 as CoroutineContext.Element
            // Counts thread context elements: a starting 0 yields the first element itself, which
            // is not an Int and so counts as 1, giving 2 on the second element and 3 on the third;
            // other elements leave the accumulator unchanged.
            if (element2 is ThreadContextElement<*>) {
                (p1 as? Int ?: 1).let { count -> if (count == 0) element2 else count + 1 }
            } else {
                p1
            }
        }
        11 -> {
            val element2 = p2 as CoroutineContext.Element
            val intro2 = p1 as? ThreadContextElement<*>
            // Keeps the first thread context element seen. Once the accumulator holds one, it is
            // returned unchanged; otherwise the result is this element if it qualifies, or null.
            when {
                intro2 != null -> intro2
                element2 is ThreadContextElement<*> -> element2
                else -> null
            }
        }
        12 -> {
            val threadState = p1 as L3.A_2
            val element2 = p2 as CoroutineContext.Element
            if (element2 is ThreadContextElement<*>) {
                // The value returned by updateThreadContext is stored in b at slot d, and the
                // element is stored in c at that same slot, so each saved value sits beside its
                // element. Both arrays must have room at index d.
                val oldValue = element2.updateThreadContext(threadState.a)
                val index = threadState.d
                threadState.b[index] = oldValue
                threadState.d = index + 1
                threadState.c[index] = element2
            }
            threadState
        }
        13 -> composeContent(p1, p2) {
            Image(
                painter = painterResource(R.drawable.redesign_keyboard_broadcast),
                contentDescription = "播报当前输入内容",
                modifier = Modifier.size(36.dp)
            )
        }
        14 -> {
            p1 as Boolean
            p2 as Boolean
            Unit
        }
        15 -> {
            p1 as String
            p2 as Long
            // Kind 15 returns false for any String and Long pair.
            false
        }
        16 -> {
            p1 as Int
            (p2 as MemberPlan).id
        }
        17 -> composeContent(p1, p2) { Text("入口暂不可用") }
        18 -> composeContent(p1, p2) { Text("在线客服") }
        19 -> composeContent(p1, p2) { Text("昵称") }
        20 -> composeContent(p1, p2) { Text("符号") }
        21 -> {
            val clazz = p1 as KClass<*>
            val types = p2 as List<*>
            // The !! throws if no serializers are produced for the type arguments. Kind 22 differs
            // only in the ListSwitchLambda kind, and it passes a non-null result through Z1.a_2.j.
            val serializers = Q1.d_2.z(X3.i_2.a, types, true)!!
            Q1.d_2.t(clazz, serializers, ListSwitchLambda(types, 2))
        }
        22 -> {
            val clazz = p1 as KClass<*>
            val types = p2 as List<*>
            val serializers = Q1.d_2.z(X3.i_2.a, types, true)!!
            val serializer = Q1.d_2.t(clazz, serializers, ListSwitchLambda(types, 3))
            if (serializer != null) Z1.a_2.j(serializer) else null
        }
        23 -> {
            p1 as Int
            (p2 as TutorialVideoRow).format
        }
        24 -> {
            val acc = p1 as String
            val element = p2 as CoroutineContext.Element
            // Joins element descriptions with ", ": "" and A give "A", then "A" and B give "A, B".
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        }
        25 -> {
            val f = p2 as CoroutineContext.Element
            // Example: p1 holds a Job and a dispatcher, and f is a name element. Then minus still
            // holds both, left2 is the Job, and the result is l3.b(dispatcher, l3.b(name, Job)).
            val minus = (p1 as CoroutineContext).minusKey(f.key)
            when {
                minus === EmptyCoroutineContext -> f
                else -> {
                    val interceptor2 = minus[ContinuationInterceptor]
                    if (interceptor2 == null) {
                        l3.b(f, minus)
                    } else {
                        // Keeps the interceptor as the outermost element of the combined context.
                        val left2 = minus.minusKey(ContinuationInterceptor)
                        when {
                            left2 === EmptyCoroutineContext -> l3.b(interceptor2, f)
                            else -> l3.b(interceptor2, l3.b(f, left2))
                        }
                    }
                }
            }
        }
        // Only p2 is read here, and it becomes four values, the last being the name of its extra
        // field.
        26 -> (p2 as WebRoutePayload).let { cached ->
            listOf(
                cached.askServer,
                cached.expectedRet,
                cached.ret030,
                cached.extra.name
            )
        }
        27 -> {
            (p1 as ContactsAction).let { contactDbAction ->
                val action1 = when (contactDbAction) {
                    ContactsAction.UPDATE -> "更新"
                    ContactsAction.CLEAR -> "清除"
                }
                Log.w("ValmetiaNewApplication", "JalviVel 联系人词库${action1}失败", p2 as Throwable)
            }
            Unit
        }
        else -> (p2 as GatePresentation).let {
            if (it === GatePresentation.LOADING) GatePresentation.FINISHED else it
        }.name
    }

    /**
     * Runs composable [content] with the composer and change flags this function was invoked with.
     */
    @Suppress("UNCHECKED_CAST")
    private fun composeContent(composer: Any?, changed: Any?, content: @Composable () -> Unit) {
        (content as (Composer, Int) -> Unit)(composer as Composer, changed as Int)
    }
}
