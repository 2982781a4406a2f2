package app.remote

/**
 * Remote content as a page shows it: still loading, failed with a message for the user, or loaded.
 */
sealed interface RemoteState<out T> {
    data object Loading : RemoteState<Nothing>

    data class Error(val message: String) : RemoteState<Nothing>

    data class Success<out T>(val data: T) : RemoteState<T>
}
