package app.remote

/** A remote list or detail as a repository holds it: loading, loaded, or failed (ErrorResult2). */
sealed interface MemberState

object LoadingState : MemberState {
    override fun toString(): String = "Loading"
}

data class LoadedState<T>(val data: T) : MemberState
