/*
 * Holds two-argument functions that share a captured Long named limit. Branch 0 handles a finished
 * refresh. Under NordeVexManager.lock, and only while the manager is enabled and its revision
 * equals limit, it builds the next NordeVexState from the success flag and the error, publishes
 * it, and logs it if a client is installed. The other branch reads an okhttp3 Response into a byte
 * array no larger than limit. It rejects an oversized declared length before reading, and passes
 * the same cap and the isActive check to copyWithLimit.
 */
package app.nordevex

import app.ui3.checkResponse
import app.ui3.copyWithLimit
import app.variation.ErrorInfo
import java.io.ByteArrayOutputStream
import okhttp3.Response

class NordeVexUpdateFunction(
    val limit: Long,
    val i: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? {
        when (i) {
            0 -> {
                val expectedRevision = limit
                val success = p1 as Boolean
                val error = p2 as ErrorInfo?
                val failureMessage = error?.message
                synchronized(NordeVexManager.lock) {
                    // This is the same revision check as in the start callback, so a refresh
                    // result from an earlier generation is dropped.
                    if (!NordeVexManager.enabled || NordeVexManager.revision != expectedRevision) {
                        return@synchronized
                    }
                    val currentState = NordeVexManager.stateFlow.value
                    val loadedParameterCount =
                        if (success) {
                            // This is null when no client is installed, and the ?: below then
                            // keeps the previous count.
                            NordeVexManager.sdk?.options?.features?.size
                        } else {
                            null
                        }
                    // The revision goes up on success and on failure alike; for example, 4 becomes
                    // 5.
                    val nextRevision = currentState.refreshRevision + 1L
                    val nextState =
                        if (success) {
                            currentState.copy(
                                initialized = true,
                                parametersLoaded = true,
                                parameterCount =
                                    loadedParameterCount
                                        ?: currentState.parameterCount,
                                refreshRevision = nextRevision,
                                errorMessage = null
                            )
                        } else {
                            // The failure path leaves parametersLoaded and parameterCount
                            // untouched, so values from an earlier success remain next to the new
                            // error.
                            currentState.copy(
                                initialized = true,
                                refreshRevision = nextRevision,
                                errorMessage =
                                    failureMessage
                                        ?.trim()
                                        ?.takeIf(String::isNotEmpty)
                                        ?: "NordeVex refresh failed."
                            )
                        }
                    NordeVexManager.stateFlow.value = nextState
                    // Logging is skipped while no client is installed.
                    if (NordeVexManager.sdk != null) {
                        NordeVexManager.logRefreshResult(
                            state = NordeVexManager.stateFlow.value
                        )
                    }
                }
                return Unit
            }

            else -> {
                val response = p1 as Response
                val isActive = p2 as Function0<Boolean>
                response.checkResponse()
                val contentLength = response.body!!.contentLength()
                // OkHttp reports -1 when the length is unknown, and the early check is skipped in
                // that case. With a limit of 1000 and a declared length of 1500, it throws before
                // any byte is read.
                if (
                    contentLength >= 0 &&
                    contentLength > limit
                ) {
                    throw IllegalArgumentException(
                        "JalviVel dictionary metadata is too large."
                    )
                }
                val output = ByteArrayOutputStream()
                // use closes the body stream even when the copy throws.
                response.body!!.byteStream().use { input ->
                    input.copyWithLimit(
                        output,
                        0L,
                        limit,
                        "JalviVel dictionary metadata is too large.",
                        isActive
                    )
                }
                // The whole body, up to the limit, is held in memory.
                return output.toByteArray()
            }
        }
    }
}
