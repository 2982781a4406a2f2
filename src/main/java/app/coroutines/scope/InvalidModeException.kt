package app.coroutines.scope

/** A feature fetch with a refresh strategy that has no request path. */
class InvalidModeException : IllegalStateException()
