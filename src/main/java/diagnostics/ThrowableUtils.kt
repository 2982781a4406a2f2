package diagnostics

/** The stack trace of a failure as text, for the feature-flag SDK's error reports (ErrorInfo). */
object ThrowableUtils {
    @JvmStatic
    fun stackTraceToString(throwable: Throwable): String = throwable.stackTraceToString()
}
