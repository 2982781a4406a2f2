package app.config2

/** The business API while its start is under way. */
object LoadingState : BusinessApiState

/** The business API could not start (no usable base URL). */
object UnavailableState : BusinessApiState

/** The business API while no privacy session runs (set when the privacy consent is withdrawn). */
object IdleBusinessApiState : BusinessApiState
