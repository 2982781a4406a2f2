package app.remote

import network.NetworkClient
import app.network.Success
import util.toErrorInfo

class ResultCheckCall(
    private val argument: String,
) {
    /**
     * Returns Unit on success; any other result is thrown as its converted error, so callers must
     * catch it to handle failure.
     */
    suspend operator fun invoke() {
        NetworkClient.execute {
            NetworkClient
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
