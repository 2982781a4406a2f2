/*
 * Packs three kinds of deferred IME work into one no-argument function object. Each public
 * constructor fixes the kind and fills the generic slots first, second, time and third. Kind 0
 * commits clipboard text, kind 1 reports whether a session or request is still current, and kind 2
 * parses result text and hands it to a command runner. Invoke casts the slots back, so their types
 * must match the constructor that set the kind.
 */
package app.keyboard.ui

import app.ui3.CommandEngineRunner
import app.ui3.PendingCommand
import com.valmetia.newime.app.ComposeImeService
import app.dispatch.CommitTextEvent
import com.valmetia.newime.core.ime.ImeTextInput
import com.valmetia.newime.core.ime.InputOrigin
import com.valmetia.newime.core.ime.SessionOrigin
import com.valmetia.newime.core.ime.TextSource

/**
 * Deferred IME callbacks; [kind] selects between committing clipboard text (0),
 * checking whether a request is still current (1) and delivering a parsed result (2).
 */
@Suppress("UNCHECKED_CAST")
class DeferredImeCallback private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val time: Long,
    private val third: Any?,
) : () -> Any? {

    /**
     * Kind 1 stores the generation in time and requestId in third.
     */
    constructor(origin: InputOrigin, service: ComposeImeService, generation: Long, requestId: Long?) :
        this(1, origin, service, generation, requestId)

    /**
     * Kind 2 stores startedAt in time and the command in third.
     */
    constructor(result: Result<String?>, runner: CommandEngineRunner, command: PendingCommand, startedAt: Long) :
        this(2, result, runner, startedAt, command)

    constructor(
        text: String,
        timestamp: Long,
        onAction: (CommitTextEvent) -> Unit,
        onConsumed: (String, Long) -> Boolean,
    ) : this(0, text, onAction, timestamp, onConsumed)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val text = first as String
                val onAction = second as (CommitTextEvent) -> Unit
                val onConsumed = third as (String, Long) -> Boolean
                // The commit event is sent only when onConsumed returns true for this text and
                // timestamp.
                if (onConsumed(text, time)) {
                    onAction(CommitTextEvent(text, TextSource.CLIPBOARD))
                }
                Unit
            }
            1 -> {
                val service = second as ComposeImeService
                // For the session origin, the callback is current only while the session is
                // active, the captured generation equals the live one and input is not busy; a
                // generation captured as 4 fails once the service reaches 5.
                if (first == SessionOrigin) {
                    service.isSessionActive && time == service.sessionGeneration.longValue && !service.inputState.isBusy
                } else {
                    // For other origins, a missing request id counts as current; otherwise the
                    // tracker decides.
                    val requestId = third as Long?
                    requestId == null || service.requestTracker.isActive(requestId)
                }
            }
            else -> {
                val runner = second as CommandEngineRunner
                // mapCatching passes a failure through unchanged, maps null text to null without
                // parsing, and turns an exception from parseText into a failure.
                val result = (first as Result<String?>).mapCatching { text ->
                    text?.let { runner.parseText(ImeTextInput(it)) }
                }
                // Delivered as a one-element batch, along with the start time and the current
                // System.nanoTime.
                runner.deliver(listOf(third as PendingCommand), result, time, System.nanoTime())
                Unit
            }
        }
    }
}
