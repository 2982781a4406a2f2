package app.speech

import java.util.concurrent.Executor

/**
 * Delivers a recognition session's events to its listener until a terminal event (end or error),
 * a cancel or a close; terminal events are queued on [executor].
 */
class ListenerDispatcher(@JvmField val executor: Executor, @JvmField var listener: FeedbackMode?) {
    @JvmField val lock = Any()
    @JvmField var state: Any = RecognizerState.ACTIVE

    companion object {
        /** Delivers an intermediate event inline. */
        @JvmStatic
        fun dispatch(dispatcher: ListenerDispatcher, event: MembershipQuery) = TerminalNotifier(dispatcher, event, 0).run()
    }
}
