package app.update

/**
 * Outcome of an update check: Available, NoUpdate or UpdateError.
 */
sealed interface UpdateResult

object NoUpdate : UpdateResult

class UpdateError : UpdateResult
