package app.speech

import android.content.Context

/** Creates the SparkChain SDK's session for the Xunfei lanes; the SDK is not in the build, so it fails. */
internal object DialogComposables {
    fun createSession(context: Context, credentials: SparkChainCredentials): Result<AutoCloseable> =
        Result.failure(IllegalStateException("SparkChain SDK is unavailable"))
}
