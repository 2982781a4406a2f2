/*
 * Implements a bound no-argument function reference whose body is chosen by id. Each id casts the
 * bound receiver to one type and runs one action, such as finishing an activity, polling a
 * watcher, closing pages or triggering a refresh. A receiver of the wrong type for its id throws
 * ClassCastException. Cases that only act return Unit, and the rest return the called method's
 * value.
 */
package app.ui3

import app.ads.VisibilityGate
import app.config2.AppConfigRepository
import app.remote.ReplyService
import app.statistics.BusinessDateSource
import app.statistics.BusinessDateTracker
import com.valmetia.newime.app.PhotoReadCameraActivity
import com.valmetia.newime.app.SettingsGuideActivity
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlin.jvm.internal.FunctionReferenceImpl

/** 绑定接收者的无参函数引用，按 id 分派到对应实现 */
internal class ActionFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val id: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke(): Any? {
        // This is the shared default for cases 2 and 8. It stays true unless the watcher read
        // returns false or the job check fails.
        var result = true
        return when (id) {
            0 -> {
                (receiver as PhotoReadCameraActivity).finish()
                Unit
            }
            1 -> {
                (receiver as SettingsGuideActivity).finish()
                Unit
            }
            2 -> {
                val watcher = receiver as StateWatcher
                // Holding watcher.lock makes the read, the state update and the listener call one
                // step, so concurrent invocations cannot interleave. Nothing happens once the
                // watcher is inactive.
                synchronized(watcher.lock) {
                    if (watcher.active) {
                        try {
                            result = watcher.source.isEnabled()
                        } catch (e: Exception) {
                            // 读取失败时按可用处理
                        }
                        // The update runs before the listener, so a throwing listener still leaves
                        // the state stored. After a failed read, both the update and the listener
                        // get true.
                        watcher.update(result)
                        try {
                            watcher.listener(result)
                        } catch (e: Exception) {
                            // 回调异常不影响状态更新
                        }
                    }
                }
                Unit
            }
            3 -> (receiver as BusinessDateTracker).currentDate()
            4 -> (receiver as BusinessDateSource).currentDate()
            5 -> {
                val stack = receiver as PageStack
                // The current page comes first, then the back-stack entries in their order. They
                // are collected before clearing so that every page still receives its close event.
                val pages = buildList {
                    stack.currentPage()?.let { add(it) }
                    addAll(stack.backStack)
                }
                // The stack is emptied before any PAGE_CLOSED is dispatched, so a page reacting to
                // the event already sees no current page.
                stack.currentPageState.value = null
                stack.backStack.clear()
                for (page in pages) {
                    page.lifecycle.dispatch(PageEvent.PAGE_CLOSED)
                }
                Unit
            }
            6 -> {
                (receiver as VisibilityGate).callback()
                Unit
            }
            7 -> (receiver as ValmetiaNewApplication).isRuntimeAllowed()
            8 -> {
                val application = receiver as ValmetiaNewApplication
                synchronized(application) {
                    val job = application.refreshJob
                    // A job that has completed or been cancelled gives false, the same as having
                    // no job at all. Only a running job keeps the result true.
                    if (job == null || !job.isActive) {
                        result = false
                    }
                }
                result
            }
            9 -> {
                (receiver as ValmetiaNewApplication).refreshSignals.trySend(Unit)
                Unit
            }
            10 -> (receiver as ReplyService).reload()
            else -> (receiver as AppConfigRepository).refresh()
        }
    }
}
