/*
 * Unsigns the agreement named by the argument, returning Unit on success and throwing the
 * converted error otherwise.
 */
package app.remote

import app.io.closeable.toErrorInfo
import app.network.Success
import app.network.ValmetiaNetwork

class ResultCheckCall(
    private val argument: String,
) {
    suspend operator fun invoke() {
        // The client lookup and service creation sit inside the retry block, so a retried attempt
        // repeats them.
        ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork
                .requireClient()
                .create(ApiService::class.java)
                .unsignAgreement(AgreementUnsignRequestDto(argument))
        }.let { result ->
            // Any result other than a success is rethrown as its error.
            if (result !is Success) {
                throw result.toErrorInfo()
            }
        }
    }
}
