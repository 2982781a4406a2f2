package app.dispatch

/** Clears the input; a handwriting session may retry after it (SessionHolder.shouldRetry). */
object ClearAction : ChoiceAction
