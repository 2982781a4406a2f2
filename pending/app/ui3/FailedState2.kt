/*
 * Failed lifecycle state holding its cause; instances compare equal when their causes are equal.
 */
package app.ui3

class FailedState(val cause: Throwable) : PopupUpdateLambda {
    override fun equals(other: Any?) =
        this === other || (other is FailedState && cause == other.cause)

    override fun hashCode() = cause.hashCode()

    override fun toString() = "Failed(cause=$cause)"
}
