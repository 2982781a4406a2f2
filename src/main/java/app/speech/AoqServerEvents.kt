package app.speech

/** The AOQ recognition server's task has started: audio may be sent. */
internal object TaskStartedEvent

/** The AOQ recognition server's task has finished: the session ends. */
internal object TaskFinishedEvent

/** A server message that carries nothing for the session. */
internal object IgnoredEvent
