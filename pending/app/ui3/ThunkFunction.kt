/*
 * Holds a deferred action whose behaviour is chosen by kind. Kind 0 checks whether a result still
 * applies. For Navigation it compares the input span through isSameInput; otherwise it checks the
 * request id against the service's requestTracker. Any other kind settles a batch of pending
 * commands: it either discards them all, or reports timing once and then delivers a result to each
 * command.
 */
package app.ui3

import app.dispatch.ChoiceAction
import app.dispatch.ImeEngineResult
import app.dispatch.Navigation
import com.valmetia.newime.app.ComposeImeService

/**
 * The first, second and extra fields are untyped, and invoke casts them differently depending on
 * kind.
 */
class ThunkFunction(
    private val first: Any,
    private val second: Any,
    private val startTime: Long,
    private val endTime: Long,
    private val extra: Any?,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val isNavigation = first == Navigation
                val service = second as ComposeImeService
                return if (isNavigation) {
                    service.isSameInput(startTime, endTime)
                } else {
                    // A missing request id counts as still applicable.
                    val requestId = extra as Long?
                    if (requestId == null || service.requestTracker.matches(requestId)) {
                        true
                    } else {
                        false
                    }
                }
            }

            else -> {
                val timing = first as NavTiming
                // The state is read under timing.lock, and the lock is released before any
                // callback runs.
                val currentState = synchronized(timing.lock) {
                    timing.state
                }
                // The discard branch tolerates an empty list, but the later branches call last(),
                // which throws on an empty list.
                val commands = second as List<PendingCommand>
                if (currentState == AnimationConstants) {
                    val iterator = commands.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().onDiscarded.invoke()
                    }
                } else if (commands.last().action is ChoiceAction && !timing.isCommandValid(commands.last())) {
                    val iterator = commands.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().onDiscarded.invoke()
                    }
                } else {
                    val requestId = commands.last().requestId
                    val enqueuedAt = commands.last().enqueuedAtNanos
                    val start = startTime
                    val end = endTime
                    // sinceEnd uses System.nanoTime, so it is only meaningful if endTime comes
                    // from the same clock; e.g. enqueuedAt 100, start 150, end 400, now 450 gives
                    // a wait of 50, a run of 250 and a sinceEnd of 50.
                    val sinceEnd = System.nanoTime() - end
                    val size = commands.size
                    val commandTiming = ImeCommandTiming(size, requestId, start - enqueuedAt, end - start, sinceEnd)
                    // onTiming runs once per batch, before any result callback.
                    timing.onTiming.invoke(commandTiming)
                    val engineResult = extra as ImeEngineResult
                    val clearedResult = engineResult.copy(handwritingCleared = false)

                    // All commands but the last get the copy; the last gets the full result.
                    for (item in commands.dropLast(1)) {
                        item.onResult.invoke(clearedResult)
                    }
                    commands.last().onResult.invoke(engineResult)
                }
                return Unit
            }
        }
    }
}
